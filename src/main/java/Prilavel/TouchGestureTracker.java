/*
 * Classifies a touch into a byte gesture code from its start and end points, using an area size,
 * top and bottom margins, side and centre band widths, an edge threshold and a swipe threshold.
 * The area splits into top, middle and bottom zones. A tap's code follows its zone, and in the
 * bottom zone its band. A drag within the middle zone becomes a horizontal, vertical or diagonal
 * swipe, and a drag within the bottom zone gets a band code. Callers set the area and margins,
 * feed setStart, setCurrent and setEnd, and then call detectGesture; a reported swipe moves the
 * start to the end point, so further movement is measured from there.
 */
package Prilavel;

final public class TouchGestureTracker {
  private int topMargin;      // 0
  private int bottomMargin;   // 0
  private int sideWidth;      // 0
  private int centerWidth;    // 0
  private int edgeThreshold;  // 0
  private int startX;         // -1
  private int startY;         // -1
  private int endX;           // -1
  private int endY;           // -1
  private boolean active;     // false
  private int areaWidth;      // 0
  private int areaHeight;     // 0
  private boolean x;          // false
  private int swipeThreshold; // 0
  private boolean gestureFired;

  public TouchGestureTracker() {
    topMargin = 0;
    bottomMargin = 0;
    sideWidth = 0;
    centerWidth = 0;
    edgeThreshold = 0;
    startX = -1;
    startY = -1;
    endX = -1;
    endY = -1;
    active = false;
    areaWidth = 0;
    areaHeight = 0;
    x = false;
    swipeThreshold = 0;
    gestureFired = false;
  }

  final public byte detectGesture() {
    // Returns 0 until both points are set and the area has a size.
    if (startX == -1 || startY == -1 || endX == -1 || endY == -1 || areaWidth == 0 || areaHeight == 0) return (byte) 0;

    if (startX == endX && startY == endY) {
      switch (zoneOfY(endY)) {
        case 1: return (byte) 10;
        case 2: return isNearEdge(endX) ? (byte) 26 : (byte) 20;
        case 3: {
          // endX is passed twice so the band test applies to the single tap point.
          int area = zoneOfPoints(endX, endX);
          switch (area) {
            case 1: return (byte) 31;
            case 2: return (byte) 32;
            case 3: return (byte) 33;
            default: return (byte) 30;
          }
        }
      }
      return (byte) 0;
    }

    int fromX = startX;
    int fromY = startY;
    int toX = endX;
    int toY = endY;
    byte startZone = zoneOfY(startY);
    byte endZone = zoneOfY(endY);
    if (startZone == 2 && endZone == 2) {
      int dx = toX - fromX;
      int dy = toY - fromY;
      // A middle drag that starts left of edgeThreshold reports 26, whatever its length.
      if (isNearEdge(fromX)) return (byte) 26;
      // Compares squared lengths to avoid a square root. The swipe must be longer than
      // swipeThreshold.
      if (dx * dx + dy * dy > swipeThreshold * swipeThreshold) {
        startX = endX;
        startY = endY;

        int ratio;
        if (dx != 0) {
          // Holds the absolute value of dy * 100 / dx; for example, dx 50 with dy 20 gives 40, a
          // horizontal swipe, and with dy 60 gives 120, a diagonal.
          ratio = dy * 100 / dx;
          if (ratio < 0) {
            ratio = -ratio;
          }
        } else {
          // Purely vertical motion gets the largest ratio, so it counts as vertical.
          ratio = Integer.MAX_VALUE;
        }

        if (ratio < 58) {
          return toX > fromX ? (byte) 22 : (byte) 24;
        } else if (ratio < 172) {
          // A diagonal is reported only once per touch, until setEnd clears the flag; swipes
          // after it are still reported.
          if (gestureFired) return (byte) 0;
          gestureFired = true;
          return (byte) 25;
        } else {
          return toY > fromY ? (byte) 21 : (byte) 23;
        }
      }
      return (byte) 0;
    }
    if (startZone == 3 && endZone == 3) {
      // Both points must lie in the same band; otherwise the result is 30.
      byte area = zoneOfPoints(startX, endX);
      switch (area) {
        case 1: return (byte) 31;
        case 2: return (byte) 32;
        case 3: return (byte) 33;
        default: return (byte) 30;
      }
    }

    return (byte) 0;
  }

  /**
   * Splits y into zones: 1 above topMargin, 3 within bottomMargin of the bottom, and 2 otherwise.
   */
  private byte zoneOfY(int y) {
    if (y < topMargin) {
      return (byte) 1;
    } else if (y > areaHeight - bottomMargin) {
      return (byte) 3;
    } else {
      return (byte) 2;
    }
  }

  /**
   * The right band is tested first, so where the bands overlap, 3 wins over 1 and 2.
   */
  private byte zoneOfPoints(int start, int end) {
    if (sideWidth <= 0 && centerWidth <= 0) return (byte) 0;

    int edge1 = sideWidth;
    // Sets a centred band centerWidth wide. For example, width 240 and centerWidth 40 give 100 to
    // 140.
    int mid1 = areaWidth / 2 - centerWidth / 2;
    int mid2 = mid1 + centerWidth;
    int edge2 = areaWidth - sideWidth;

    if (start >= edge2 && end >= edge2) {
      return (byte) 3;
    } else if (start <= edge1 && end <= edge1) {
      return (byte) 1;
    } else if (start >= mid1 && start <= mid2 && end >= mid1 && end <= mid2) {
      return (byte) 2;
    } else {
      return (byte) 0;
    }
  }

  private boolean isNearEdge(int x) {
    if (x < edgeThreshold) {
      return true;
    } else {
      return false;
    }
  }

  final public void setStart(int x, int y) {
    // Negative coordinates are stored as -1, which detectGesture treats as unset.
    startX = (x > -1 ? x : -1);
    startY = (y > -1 ? y : -1);
  }

  final public void setEnd(int x, int y) {
    endX = (x > -1 ? x : -1);
    endY = (y > -1 ? y : -1);
    gestureFired = false;
  }

  /**
   * Moves the end point during a drag without re-arming the diagonal report.
   */
  final public void setCurrent(int x, int y) {
    endX = (x > -1 ? x : -1);
    endY = (y > -1 ? y : -1);
  }

  final public void setTopMargin(int size) {
    topMargin = (size > 0 ? size : 0);
  }

  final public void setBottomMargin(int size) {
    bottomMargin = (size > 0 ? size : 0);
  }

  final public void setEdges(int side, int center) {
    sideWidth = (side > 0 ? side : 0);
    centerWidth = (center > 0 ? center : 0);
  }

  final public void setEdgeThreshold(int size) {
    edgeThreshold = size;
  }

  final public void updateSwipeThreshold(int width, int height) {
    // Uses the current margins, so call it after setTopMargin and setBottomMargin.
    if (height <= 0) return;

    // Sets the swipe threshold to 15% of height minus both margins. For example, a height of 320
    // with margins of 20 each gives 42.
    swipeThreshold = (height - bottomMargin - topMargin) * 15 / 100;
  }

  final public void setArea(int width, int height) {
    // Zero or negative sizes store 0, which makes detectGesture return 0.
    areaWidth = (width > 0 ? width : 0);
    areaHeight = (height > 0 ? height : 0);
  }
}
