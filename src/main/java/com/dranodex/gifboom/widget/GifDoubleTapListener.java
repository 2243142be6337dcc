package com.dranodex.gifboom.widget;

/**
 * Listener for {@link com.dranodex.gifboom.widget.GifWithProgressView} events for when
 * the Progressive GIF has been double tapped.
 */
public interface GifDoubleTapListener {

  /**
   * Occurs when the GifWithProgressView has been double tapped.
   * @param view the instance tapped
   */
  public void onViewDoubleTapped(GifWithProgressView view);
}
