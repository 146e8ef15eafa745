package corners;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

/**
 * Grows a rectangle from a start point in a bit matrix until its borders are white,
 * then finds a black point near each of its corners.
 */
public final class CornerFinder {

  public final BitMatrix bitMatrix;
  public final int top;
  public final int bottom;
  public final int left;
  public final int right;
  public final int width;
  public final int height;

  /**
   * @throws NotFoundException if the initial rectangle at the image center does not fit in the image
   */
  public CornerFinder(BitMatrix image) throws NotFoundException {
    // Starts from a 10-pixel square at the centre. For a 100x80 image the sides are x 45..55 and y
    // 35..45.
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  public CornerFinder(BitMatrix bitMatrix,
                 int initSize,
                 int x,
                 int y) throws NotFoundException {
    this.bitMatrix = bitMatrix;
    this.height = bitMatrix.getHeight();
    this.width = bitMatrix.getWidth();
    // Odd sizes round down: initSize 11 gives the same rectangle as 10, spanning 2 * halfsize + 1
    // pixels.
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;

    // Bottom and right are inclusive pixel indices, so they must be strictly below height and
    // width.
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Grows the rectangle until none of its borders contains a black point and then
   * searches a black point near each corner of it.
   *
   * @return {@link ResultPoint}[] describing the corners of the found region
   * @throws NotFoundException if the rectangle reaches the image border or no black point is found near a corner
   */
  public final ResultPoint[] findCorners() throws NotFoundException {
    // Works on local copies, so the fields keep the initial rectangle and the search can be
    // repeated.
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;
    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnAnyCorner = true;

    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    // Another full round runs while any side moved because of black. Growing one side can put
    // black on a side already settled.
    while (aBlackPointFoundOnAnyCorner) {

      aBlackPointFoundOnAnyCorner = false;

      // .....
      // .   |
      // .....
      boolean rightBorderNotWhite = true;
      // Scan right border from top to bottom.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        rightBorderNotWhite = containsBlackPoint(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          atLeastOneBlackPointFoundOnRight = true;
          aBlackPointFoundOnAnyCorner = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }

      // Reaching the image edge on any side fails the whole search.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // .....
      // .   .
      // .___.
      boolean bottomBorderNotWhite = true;
      // Scan bottom border from left to right
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
        bottomBorderNotWhite = containsBlackPoint(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          atLeastOneBlackPointFoundOnBottom = true;
          aBlackPointFoundOnAnyCorner = true;
        } else if (!atLeastOneBlackPointFoundOnBottom) {
          bottom++;
        }
      }

      if (bottom >= height) {
        sizeExceeded = true;
        break;
      }

      // .....
      // |   .
      // .....
      boolean leftBorderNotWhite = true;
      // Scan left border from top to bottom
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = containsBlackPoint(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          atLeastOneBlackPointFoundOnLeft = true;
          aBlackPointFoundOnAnyCorner = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // .___.
      // .   .
      // .....
      boolean topBorderNotWhite = true;
      // Scan top border from left to right
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
        topBorderNotWhite = containsBlackPoint(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          atLeastOneBlackPointFoundOnTop = true;
          aBlackPointFoundOnAnyCorner = true;
        } else if (!atLeastOneBlackPointFoundOnTop) {
          top--;
        }
      }

      if (top < 0) {
        sizeExceeded = true;
        break;
      }
    }

    if (sizeExceeded) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The rectangle width bounds the diagonal length for all four corners, even when the height
    // differs.
    int maxSize = right - left;

    // Scans diagonals from the bottom-left corner inward, so the black point nearest that corner
    // wins.
    ResultPoint z = null;
    for (int i = 1; i < maxSize; i++) {
      z = findEdgePoint(left, bottom - i, left + i, bottom);
      if (z != null) {
        break;
      }
    }

    if (z == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint t = null;
    //go down right
    for (int i = 1; i < maxSize; i++) {
      t = findEdgePoint(left, top + i, left + i, top);
      if (t != null) {
        break;
      }
    }

    if (t == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint x = null;
    //go down left
    for (int i = 1; i < maxSize; i++) {
      x = findEdgePoint(right, top + i, right - i, top);
      if (x != null) {
        break;
      }
    }

    if (x == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint y = null;
    //go up left
    for (int i = 1; i < maxSize; i++) {
      y = findEdgePoint(right, bottom - i, right - i, bottom);
      if (y != null) {
        break;
      }
    }

    if (y == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    // Each point is nudged one pixel. The direction depends on whether y lies in the left half of
    // the image. Points are returned in the order t, z, x, y.
    if(y.getX() < this.width / 2f) {
      return new ResultPoint[] {new ResultPoint(t.getX() - 1, t.getY() + 1),
              new ResultPoint(z.getX() + 1, z.getY() + 1),
              new ResultPoint(x.getX() - 1, x.getY() - 1),
              new ResultPoint(y.getX() + 1, y.getY() - 1)};
    }else{
      return new ResultPoint[] {new ResultPoint(t.getX() + 1, t.getY() + 1),
              new ResultPoint(z.getX() + 1, z.getY() - 1),
              new ResultPoint(x.getX() - 1, x.getY() + 1),
              new ResultPoint(y.getX() - 1, y.getY() - 1)};
    }
  }

  /**
   * Determines whether a segment contains a black point
   *
   * @param a          min value of the scanned coordinate
   * @param b          max value of the scanned coordinate
   * @param fixed      value of fixed coordinate
   * @param horizontal set to true if scan must be horizontal, false if vertical
   * @return true if a black point has been found, else false.
   */
  public final boolean containsBlackPoint(int a, int b, int fixed, boolean horizontal) {

    // Both ends a and b are included in the scan.
    if (horizontal) {
      for (int x = a; x <= b; x++) {
        if (bitMatrix.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = a; y <= b; y++) {
        if (bitMatrix.get(fixed, y)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Finds the first black point on a segment
   * @param x0 start x position
   * @param y0 start y position
   * @param x1 end x position
   * @param y1 end y position
   * @return the first black point, or null if there is none
   */
  public final ResultPoint findEdgePoint(float x0, float y0, float x1, float y1) {
    // Samples num points with i < num, so (x1, y1) itself is never tested. A length that rounds to
    // 0 gives no samples and returns null. For example, (0,9) to (1,10) has length 1.41, so num is
    // 1 and only (0,9) is checked.
    int num = MathUtils.round(MathUtils.distance(x0, y0, x1, y1));
    float dx = (x1 - x0) / num;
    float dy = (y1 - y0) / num;
    for (int i = 0; i < num; i++) {
      int x = MathUtils.round(x0 + i * dx);
      int y = MathUtils.round(y0 + i * dy);

      if (bitMatrix.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }

}
