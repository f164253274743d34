/*
 * Holds a longitude/latitude box together with two integer divisors, dx and dy, and checks whether
 * another box is close enough to count as matching.
 */
package app.dialog;

public final class GeoRect {

    public double left;
    public double top;
    public double right;
    public double bottom;

    public int dx;
    public int dy;

    public final boolean isNear(GeoRect rect) {
        if (rect == null) return false;
         // Two invalid boxes count as near; an invalid box and a valid box never do.
         if (!isValid()) {
             return rect.isValid() ? false : true;
         }
         if (!rect.isValid()) return false;
        // The tolerance is one tenth of the box span divided by dx, in degrees. Example: left 0,
        // right 10 and dx 10 give 10*10/1000 = 0.1, so each edge may differ by up to 0.1 degree.
        double deltaX = Math.abs(right - left) * 10 / (dx * 100);
        if (Math.abs(left - rect.left) > deltaX) return false;
        if (Math.abs(right - rect.right) > deltaX) return false;

        double deltaY = Math.abs(top - bottom) * 10 / (dy * 100);
        if (Math.abs(top - rect.top) > deltaY) return false;
        if (Math.abs(bottom - rect.bottom) > deltaY) return false;
        return true;
    }

    /**
     * Requires positive divisors, longitudes within ±180, latitudes within ±90, left below right
     * and bottom below top, so a box whose left edge lies east of its right edge is invalid.
     */
    public final boolean isValid() {
        return (dx > 0 && dy > 0 && left >= -180 && left <= 180 && right >= -180 && right <= 180
                && top >= -90 && top <= 90 && bottom >= -90 && bottom <= 90 && left < right && bottom < top);
    }

    @Override
    public final String toString() {
        return !isValid() ? 
                  ("BsvRect is not valid. dx=" + dx + " dy=" + dy)
                : (
                "BsvRect"
                + " dx=" + dx
                + " dy=" + dy
                + " l=" + left
                + " r=" + right
                + " t=" + top
                + " b=" + bottom
                );
    }

    public GeoRect(double left, double top, double right, double bottom, int dx, int dy) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.dx = dx;
        this.dy = dy;
    }

    public GeoRect() {
    }

    
}
