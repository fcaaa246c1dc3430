/*
 * An AffineTransform that can also map Point_2d values and give its inverse as a Transform2d.
 */
package xApp;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * The view transform: an AffineTransform that also maps Point_2d.
 */
public class Transform2d extends AffineTransform {

	public Transform2d() {
	}

	public Transform2d(AffineTransform transform) {
		super(transform);
	}

	public Transform2d getInverse() {
		try {
			// A singular transform, such as one with a zero scale, has no inverse; the checked
			// exception is rethrown as an IllegalStateException.
			return new Transform2d(createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}

	public Point_2d transform(Point_2d p) {
		// Maps through Point2D; passing null as the destination makes transform allocate the
		// result.
		return new Point_2d(transform(p.asPoint2D(), null));
	}
}
