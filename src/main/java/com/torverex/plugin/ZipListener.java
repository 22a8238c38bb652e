/*
 * Callbacks for a zip job: it starts, reports integer progress, then ends.
 */
package com.torverex.plugin;

public interface ZipListener {

  public void zipWillStart();
  public void zipProgress(int progress);
  public void zipDidEnd();
}
