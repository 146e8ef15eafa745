/*
 * Holds the album adapter whose cells this BaseClickListener is attached to.
 */
package app.ui;

import app.listener.BaseClickListener;

public final class AlbumItemClickListener extends BaseClickListener {

  public final AlbumAdapter owner;

  public AlbumItemClickListener(AlbumAdapter owner) {
    this.owner = owner;
  }
}
