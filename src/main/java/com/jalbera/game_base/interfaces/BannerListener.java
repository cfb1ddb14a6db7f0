/*
 * Callback handed the BannerInfo array once a banner move completes.
 */
package com.jalbera.game_base.interfaces;

import com.jalbera.game_base.tools.BannerInfo;

public interface BannerListener {
  public void bannerMoveComplete(BannerInfo[] banner_info);
}
