/*
 * Maps a media object's format to a recorder code: 2 for "wav" and 1 for any other format.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import cn.org.bjca.anysign.android.R3.api.MediaObj;

final class MediaFormats
{
  private static int STATE_IDLE = 1;
  private static int STATE_ACTIVE = 2;

  private MediaFormats() {
  }

  protected static final int getFormatCode(MediaObj media) {
    return media.getMediaFormat().equals("wav") ? 2 : 1;
  }
}
