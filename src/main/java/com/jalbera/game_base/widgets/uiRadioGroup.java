/*
 * Keeps the chosen value of a set of radio buttons and marks the child whose Value equals it as
 * selected, clearing the rest.
 */
package com.jalbera.game_base.widgets;

import java.util.Vector;

public class uiRadioGroup
   extends BaseWidget
{
   private String value = null;

   private final void checkChildren()
   {
      Vector children = getVectorChildren();

      // Every child must be a uiRadioButton with a non-null value; a null group value selects
      // none.
      for (int x = 0; x < children.size(); x++)
      {
         uiRadioButton child = (uiRadioButton) children.elementAt(x);

         child.setSelected(child.getValue().equals(value));
      }
   }

   public final void initialize()
   {
      value = getAttribute("Value");
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
   }

   public final void setActive(boolean active)
   {
      super.setActive(active);
      if (active)
         checkChildren();
   }

   public final void setValue(String value)
   {
      this.value = value;
      checkChildren();
   }
}
