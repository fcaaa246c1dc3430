/*
 * Mutable 2D point with public double coordinates and value-style helpers: add and substract
 * return new points, equals compares the exact coordinates, and points convert to and from
 * java.awt.geom.Point2D.
 */
package xApp;

import java.awt.geom.Point2D;
import java.io.Serializable;

public final class Point_2d implements Serializable
{
  public double x;
  public double y;

  public Point_2d() {
  }

  public Point_2d(double x, double y) {
     this.x =x;
    this.y = y;
  }

  public Point_2d(Point2D p) {
    this.x = p.getX();
    this.y = p.getY();
  }


  public Point_2d(Point_2d p) {
     this.x =p.x;
    this.y = p.y;
  }

  public Point_2d add (Point_2d p)
   {return new Point_2d (x+p.x,y+p.y);}


  public Point_2d substract (Point_2d p)
   {return new Point_2d (x-p.x,y-p.y);}
  
  /**
   * Depends only on the truncated x+y, so equal points hash alike; (1,2) and (2,1) share hash 3.
   */
  public int hashCode() {
     return (int)(x+y);
  }

  public boolean equals(Object obj) {

    if (obj instanceof Point_2d) {

      Point_2d t = (Point_2d)obj;
      // Exact == comparison, so 0.1+0.2 does not equal 0.3, and a NaN coordinate never equals
      // anything.
      return x == t.x && y == t.y;
    }
    return false;
  }



  /**
   * Euclidean distance; for example, (0,0) to (3,4) gives 5.
   */
  public double distance(Point_2d p) {
    double dx = p.x - x;
    double dy = p.y - y;
    return Math.sqrt(dx*dx+dy*dy);
  }


  public Point2D.Double asPoint2D() 
  {return new Point2D.Double (x,y);}

  public String toString() 
  {return "(" + x + "," + y + ")";}
}
