/*
 * Builds a tree of widgets from a text resource, one trimmed line at a time. A file's first line
 * declares a widget by name and type. A Child line either declares a child and descends into it or
 * reads another file in place, a closing brace climbs to the parent, and other lines set
 * attributes on the current widget. Every stored widget is initialized after reading, and a failed
 * widget creation stops all further reading.
 */
package com.jalbera.game_base.parser;

import com.jalbera.game_base.widgets.BaseWidget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class uiParser {
  /**
   * Script types are appended to this prefix, so type "Button" loads
   * com.jalbera.game_base.widgets.Button through its no-argument constructor.
   */
  private static final String CLASS_PATH = "com.jalbera.game_base.widgets.";

  private BaseWidget main_widget = null;
  private BaseWidget current_widget = null;
  private boolean done = false;

  /**
   * Keys are the root's bare name or parent.child using only the immediate parent; a repeated key
   * replaces the earlier widget.
   */
  private Hashtable widget_table = new Hashtable();

  public uiParser(String file_name) {
    readFile(file_name);
    initialize();
    System.out.println("Done Initializing...");
  }
  private final BaseWidget getWidget(String name, String widget_type) {
    BaseWidget widget = null;
    try {
      widget = (BaseWidget) Class.forName(CLASS_PATH+widget_type).newInstance();
    } catch (Exception e) {
      System.err.println("Class Not Found!! ["+CLASS_PATH+widget_type+"]");
    }
    if (widget != null) {
      widget.setMyName(name);
    }
    return widget;
  }
  public final Hashtable getWidgetTable() {
    return widget_table;
  }
  /**
   * first_entry is true only for a file's first line, so the widget declaration must be that line,
   * not after a blank or comment.
   */
  private final void handleLine(String line, boolean first_entry) {
    if (line.length() == 0) {
      return;
    }
    // Spaces, tabs and '=' are all delimiters, so "color = red" and "color red" tokenize alike.
    StringTokenizer st = new StringTokenizer(line, " \t=");
    if (line.startsWith("--") || line.startsWith("{")) {
      // ignore for now
    } else if (line.startsWith("}")) {
      if (current_widget != null) {
        current_widget = current_widget.getParent();
      }
    } else if (first_entry) {
      // this what happens when we start a new section.
      String name = st.nextToken();
      String widget_type = st.nextToken();
      BaseWidget widget = getWidget(name, widget_type);
      if (widget == null) {
        System.err.println("Exiting on lack of widgets");
        done = true;
        return;
      }
      if (current_widget != null) {
        current_widget.addChildWidget(name, widget);
        widget_table.put(current_widget.name+"."+widget.name, widget);
      }
      if (main_widget == null) {
        main_widget = widget;
        widget_table.put(widget.name, widget);
      }
      current_widget = widget;
    } else if (line.startsWith("Child")) {
      // "Child = /menu.txt" yields two tokens and includes that file; "Child = ok Button" yields
      // three and creates a widget.
      if (st.countTokens() == 2) {
        // reads a child file; the first character of the file name is dropped
        st.nextToken();
        // Dropping the slash turns "/menu.txt" into "menu.txt", which getResourceAsStream resolves
        // relative to this class's package.
        String file_name = st.nextToken().substring(1);
        readFile(file_name);
      } else {
        // child widget: Child = name WidgetType
        st.nextToken(); // skip the "Child" word.
        String name = st.nextToken();
        String widget_type = st.nextToken();
        BaseWidget widget = getWidget(name, widget_type);
        if (widget == null) {
          System.err.println("Exiting on lack of widgets");
          done = true;
          return;
        }
        current_widget.addChildWidget(name, widget);
        widget_table.put(current_widget.name+"."+widget.name, widget);
        current_widget = widget;
      }
    } else {
      // attribute line: name = value
      String name = st.nextToken();
      String value = st.nextToken();
      // Rejoins the remaining tokens with single spaces: "text = Hi   there" gives "Hi there", and
      // "a = b=c" gives "b c".
      while (st.hasMoreTokens()) {
        value += " " + st.nextToken();
      }
      current_widget.setAttribute(name, value);
    }
  }
  /**
   * Hashtable enumeration order is unspecified, so widgets are not initialized parent before
   * child.
   */
  private final void initialize() {
    Enumeration e= widget_table.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      BaseWidget widget = (BaseWidget) widget_table.get(key);
      widget.initialize();
    }
  }
  private final void printWidgets(BaseWidget widget, int space) {
    for (int x = 0;x < space;x++) {
      System.out.print(" ");
    }
    if (widget.getParent() != null) {
      System.out.println("'"+widget.getParent().name+"."+widget.name+"'");
    } else {
      System.out.println("'"+widget.name+"'");
    }
    Vector v = widget.getVectorChildren();
    if (v != null) {
      for (int x = 0;x < v.size();x++) {
        printWidgets((BaseWidget) v.elementAt(x), space+2);
      }
    }
  }
  /**
   * A nested include shares current_widget and the done flag; an exception while opening or
   * reading is printed and parsing keeps what was built.
   */
  private final void readFile(String file_name) {
    try (BufferedReader br = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(file_name)))) {
      String line = null;
      boolean first_entry = true;
      while (((line = br.readLine()) != null) && !done) {
        handleLine(line.trim(), first_entry);
        first_entry = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
