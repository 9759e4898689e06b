package com.sellevo.giaterm.utils;

import com.badlogic.gdx.math.RandomXS128;

import java.util.Random;

public class MathUtils {

    public static final float NANO_TO_SEC = 0.000000001f;

	public final static float PI = 3.1415927f;
	public final static float PI2 = PI * 2;
	public final static float PIOVER2 = PI / 2.0f;

	public final static float PIOVER4 = PIOVER2 / 2.0f;
	public final static float LOG10E = 0.4342945f;
	public final static float LOG2E = 1.442695f;

	public static final float DEGREES_TO_RAD = PI / 180f;


	public static final float DEGREES90_TO_RADIANS = toRadians(90.0f);
	public static final float DEGREES180_TO_RADIANS = toRadians(180.0f);
	public static final float DEGREES270_TO_RADIANS = toRadians(270.0f);

	/**
	 * Each table sits in a nested holder class, so it is built on first use rather than when
	 * MathUtils loads.
	 */
	private static class Sin {
		static final float[] table = new float[SIN_COUNT];
		static {
			// Entry i holds sin at the centre of its bin; 16384 bins make one step about 0.022
			// degrees.
			for (int i = 0; i < SIN_COUNT; i++)
				table[i] = (float)Math.sin((i + 0.5f) / SIN_COUNT * RADIANS_FULL);
			// Overwrites the bins for 0, 90, 180 and 270 degrees so those angles read exact values
			// instead of bin-centre ones.
			for (int i = 0; i < 360; i += 90)
				table[(int)(i * DEGREES_TO_INDEX) & SIN_MASK] = (float)Math.sin(toRadians(i));
		}
	}
	private final static int ATAN2_BITS = 7;
	private final static int ATAN2_BITS2 = ATAN2_BITS << 1;
	/**
	 * Fourteen low bits set, so ATAN2_COUNT is 16384 and ATAN2_DIM is 128.
	 */
	private final static int ATAN2_MASK = ~(-1 << ATAN2_BITS2);
	private final static int ATAN2_COUNT = ATAN2_MASK + 1;
	private final static int ATAN2_DIM = (int)Math.sqrt(ATAN2_COUNT);
	private final static float INV_ATAN2_DIM_MINUS_1 = 1.0f / (ATAN2_DIM - 1);
	private static class Atan2 {
		static final float[] table = new float[ATAN2_COUNT];
		static {
			for (int i = 0; i < ATAN2_DIM; i++) {
				for (int j = 0; j < ATAN2_DIM; j++) {
					float x0 = (float)i / ATAN2_DIM;
					float y0 = (float)j / ATAN2_DIM;
					// Row j is y and column i is x, both covering [0, 1) in steps of 1/128.
					table[j * ATAN2_DIM + i] = (float)Math.atan2(y0, x0);
				}
			}
		}
	}

	public final static float RAD_TO_DEGREES = 180.0f / PI;

	public final static float FLOAT_ROUNDING_ERROR = 0.000001f;

	private static final float RADIANS_FULL = 2 * PI;
	private static final float DEGREES_FULL = 360;
	/** multiply by this to convert from radians to sin table index **/
	private static final float RAD_TO_INDEX = MathUtils.SIN_COUNT / MathUtils.RADIANS_FULL;

	/** multiply by this to convert from degrees to sin table index **/
	private static final float DEGREES_TO_INDEX = MathUtils.SIN_COUNT / DEGREES_FULL;

	private final static int SIN_BITS = 14;
	private final static int SIN_COUNT = 1 << SIN_BITS;
	private final static int SIN_MASK = SIN_COUNT - 1;

	public final static Random random = new RandomXS128();

	public static final float sin (float radians) {
		// Truncation then masking wraps any angle into the table, negative ones included; PI/2
		// maps to index 4096.
		return Sin.table[((int)(radians * RAD_TO_INDEX)) & SIN_MASK];
	}

	/**
	 * cos实际上是sin 位移90度
	 */
	public static final float cos (float radians) {
		return Sin.table[((int)((PIOVER2 + radians) * RAD_TO_INDEX)) & SIN_MASK];
	}

	public static final float sinDeg (float degrees) {
		return Sin.table[((int)(degrees * DEGREES_TO_INDEX)) & SIN_MASK];
	}

	public static final float cosDeg (float degrees) {
		return Sin.table[((int)((90f + degrees) * DEGREES_TO_INDEX)) & SIN_MASK];
	}

	private static class ArcSin {
		static final float[] table = new float[SIN_COUNT];
		static {
			for (int i = 0; i < SIN_COUNT; i++)
				table[i] = (float)Math.asin((i + 0.5f) / SIN_COUNT * RADIANS_FULL);
			for (int i = 0; i < 360; i += 90)
				table[(int)(i * DEGREES_TO_INDEX) & SIN_MASK] = (float)Math.asin(toRadians(i));
		}
	}

	/** @see Math#asin(double) **/
	public static final float asin (float value) {
		// The table holds arguments from 0 up; asin is odd, so a negative value reads its
		// opposite's entry.
		if (value < 0)
			return -ArcSin.table[(int)(-value * RAD_TO_INDEX) & SIN_MASK];
		return ArcSin.table[(int)(value * RAD_TO_INDEX) & SIN_MASK];
	}

	/** @see Math#acos(double) **/
	public static final float acos (float value) {
		return asin(-value) + PIOVER2;
	}

	/** @see Math#atan2(double, double) **/
	public static final float atan2 (float y, float x) {
		float add, mul;
		// Folds the point into the first quadrant; add and mul record how to map the table angle
		// back.
		if (x < 0) {
			if (y < 0) {
				y = -y;
				mul = 1;
			} else
				mul = -1;
			x = -x;
			add = -PI;
		} else {
			if (y < 0) {
				y = -y;
				mul = -1;
			} else
				mul = 1;
			add = 0;
		}
		// Scales so the larger of x and y lands on 127: atan2(1, 1) reads table[127 * 128 + 127],
		// the atan2 of 127/128 over 127/128, which is PI/4.
		float invDiv = 1 / ((x < y ? y : x) * INV_ATAN2_DIM_MINUS_1);
		// Both inputs zero make invDiv infinite, so that case goes to the library call.
		if (invDiv == Float.POSITIVE_INFINITY)
			return ((float)Math.atan2(y, x) + add) * mul;
		int xi = (int)(x * invDiv);
		int yi = (int)(y * invDiv);
		return (Atan2.table[yi * ATAN2_DIM + xi] + add) * mul;
	}

	/** Returns a random number between 0 (inclusive) and the specified value (inclusive). **/
	public static final int rnd(int range) {
		// The +1 makes the bound inclusive: rnd(3) yields 0 to 3.
		return random.nextInt(range + 1);
	}

	/** Returns a random number between start (inclusive) and end (inclusive). **/
	public static final int rnd (int start, int end) {
		// rnd(2, 5) draws nextInt(4) and yields 2 to 5.
		return start + random.nextInt(end - start + 1);
	}

	public static final boolean randomBoolean() {
		return random.nextBoolean();
	}

	/** @return a random number between 0.0 (inclusive) and 1.0 (exclusive). **/
	public static final float rnd () {
		return random.nextFloat();
	}

	/** @return a random number between 0 (inclusive) and the specified value (exclusive). **/
	public static final float rnd (float range) {
		return random.nextFloat() * range;
	}

	/** @return a random number between start (inclusive) and end (exclusive). **/
	public static final float rnd (float start, float end) {
		return start + random.nextFloat() * (end - start);
	}

	/** Returns the next power of two. Returns the specified value if the value is already a power of two. */
	public static int nextPowerOfTwo (int value) {
		// Without this guard, 0 would decrement to -1 and return 0.
		if (value == 0) return 1;
		// Decrementing first keeps exact powers unchanged; the shifts copy the top set bit into
		// every lower bit. 5 becomes 4, then 7, and returns 8. Negative input returns 0, and
		// values above 2^30 return Integer.MIN_VALUE.
		value--;
		value |= value >> 1;
		value |= value >> 2;
		value |= value >> 4;
		value |= value >> 8;
		value |= value >> 16;
		return value + 1;
	}

	/** Returns true if the value is a power of two. */
	public static boolean isPowerOfTwo (int value) {
		// Clearing the lowest set bit leaves zero only for single-bit values, so Integer.MIN_VALUE
		// also counts.
		return value != 0 && (value & value - 1) == 0;
	}

	public static float distance (float a, float b) {
		return Math.abs(a-b);
	}

	public static float distance (float aX, float aY, float bX, float bY) {
		float x = aX-bX, y = aY-bY;
		return (float)Math.sqrt(x*x + y*y);
	}

	public static float distance (float aX, float aY, float aZ, float bX, float bY, float bZ) {
		float x = aX-bX, y = aY-bY, z = aZ-bZ;
		return (float)Math.sqrt(x*x + y*y + z*z);
	}

	public static float distance2 (float aX, float aY, float bX, float bY) {
		float x = aX-bX, y = aY-bY;
		return x*x + y*y;
	}

	public static float distance2 (float aX, float aY, float aZ, float bX, float bY, float bZ) {
		float x = aX-bX, y = aY-bY, z = aZ-bZ;
		return x*x + y*y + z*z;
	}

	public static float fastDistance (float aX, float aY, float bX, float bY) {
		// Deltas are truncated to int first, so the result is whole: dx 3 and dy 4 give 7 - 1 = 6,
		// against an exact 5.
		int x = (int)Math.abs(bX-aX), y = (int)Math.abs(bY-aY);
		int min = x < y ? x : y;
		return Math.abs(x + y - (min >> 1) - (min >> 2) + (min >> 4));
	}

	/**  @return value clamped to lie within [min, max]. **/
	public static int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}

	/**  @return value clamped to lie within [min, max]. **/
	public static short clamp(short value, short min, short max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}

	/**  @return value clamped to lie within [min, max]. **/
	public static float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}

	/**  @return value clamped to lie within [min, max]. **/
	public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
		// value must be non-null, since compareTo is called on it.
		if (value.compareTo(min) < 0) {
			return min;
		} else if (value.compareTo(max) > 0) {
			return max;
		}
		return value;
	}

	/** Compute a linear interpolation between two values
	 * @param value1 First Value
	 * @param value2 Second Value
	 * @param t Alpha value between 0.0 and 1.0
	 * @return The interpoleted value between value1 and value2 */
	public static float lerp(float value1, float value2, float t) {
		return value1 + t * (value2 - value1);
	}

	 /**
	  * t1 and t2 weight value2 and value3: (0, 0) yields value1 and (1, 0) yields value2.
	  */
	 public static float barycentric(float value1, float value2, float value3, float t1, float t2) {
		 return value1 + t1 * (value2 - value1) + t2 * (value3 - value1);
	 }

	public static float catmullRom(float value1, float value2, float value3, float value4, float amount) {
		// Internally using double precision
		double amountSquared = amount * amount;
		double amountCubed = amount * amountSquared;
		// Yields value2 at amount 0 and value3 at amount 1; value1 and value4 only shape the curve
		// between.
		return (float)(0.5 * (2.0 * value2 +
				(value3 - value1) * amount +
				(2.0 * value1 - 5.0 * value2 + 4.0 * value3 - value4) * amountSquared +
				(3.0 * value2 - value1 - 3.0 * value3 + value4) * amountCubed));
	}

	/**  @return true if the value is in the range [-FLOAT_ROUNDING_ERROR,FLOAT_ROUNDING_ERROR] **/
	public static boolean isNearlyZero(float value) {
		return (Math.abs(value) <= FLOAT_ROUNDING_ERROR);
	}

	/**  @return true if the value is in the range [-tolerance,tolerance] **/
	public static boolean isNearlyZero(float value, float tolerance) {
		return (Math.abs(value) <= tolerance);
	}

	/**  @return true if the value is in the range [1-FLOAT_ROUNDING_ERROR, 1+FLOAT_ROUNDING_ERROR] **/
	public static boolean isNearlyUnit(float value) {
		// The tolerance applies to the square, and values near -1 also pass.
		return (Math.abs(value * value - 1) <= FLOAT_ROUNDING_ERROR);
	}

	/**  @return true if the value is in the range [1-tolerance, 1+tolerance] **/
	public static boolean isNearlyUnit(float value, float tolerance) {
		return (Math.abs(value * value - 1) <= tolerance);
	}

	/**  @return true if two values are within the default range of [-FLOAT_ROUNDING_ERROR,FLOAT_ROUNDING_ERROR] **/
	public static boolean isNearlyEquals(float value1, float value2) {
		return (Math.abs(value1 - value2) <= FLOAT_ROUNDING_ERROR);
	}

	/**  @return true if two values are within a specific range. **/
	public static boolean isNearlyEquals(float value1, float value2, float tolerance) {
		return (Math.abs(value1 - value2) <= tolerance);
	}


	public static float floatSelect(float comparand, float valueGEZero, float valueLTZero) {
		return comparand >= 0.0f ? valueGEZero : valueLTZero;
	}

	public static int floor(float x) {
		//Cast to integer rounds up for negative values
		int intX = (int)(x + BIG_ENOUGH_FLOOR) - BIG_ENOUGH_INT;
		return intX;
	}

	/**
	 * Matches floor only for x >= 0; -1.5 gives -1.
	 */
	public static int floorPositive(float x) {
		//Cast to integer truncates the decimals
		return (int) x;
	}

	public static int ceil(float x) {
		//Cast to integer rounds up for negative values
		int intX = (int)(x + BIG_ENOUGH_CEIL) - BIG_ENOUGH_INT;
		return intX;
	}

	public static int ceilPositive(float x) {
		//Cast to integer truncates the decimals
		return (int)(x + CEIL);
	}

	public static int round(float x) {
		//Cast to integer rounds up for negative values
		int intX = (int)(x + BIG_ENOUGH_ROUND) - BIG_ENOUGH_INT;
		return intX;
	}

	public static int roundPositive(float x) {
		//Cast to integer truncates the decimals
		return (int)(x + 0.5f);
	}

	public static boolean isNaN(float y) {
		return Float.isNaN(y);
	}

	public static boolean isNaN(double y) {
		return Double.isNaN(y);
	}

	private static final int BIG_ENOUGH_INT = 16 * 1024;
	private static final double BIG_ENOUGH_FLOOR = BIG_ENOUGH_INT;
	private static final double CEIL = 0.9999999;
	private static final double BIG_ENOUGH_CEIL = 16384.999999999996;
	private static final double BIG_ENOUGH_ROUND = BIG_ENOUGH_INT + 0.5f;

	//inverse sqrt
	private static int SQRT_MAGIC_F = 0x5f3759df;

	public static float invSqrt (float x) {
		float xhalf = 0.5f * x;
		int i = Float.floatToIntBits(x);
		// Integer arithmetic on the float's bits gives a first estimate. The next line refines it
		// with one Newton step, so the result stays approximate. x must be positive.
		i = SQRT_MAGIC_F - (i >> 1);
		x = Float.intBitsToFloat(i);
		x = x * (1.5f - xhalf * x * x);
		return x;
	}

	public static float fastSqrt (float x) {
		// x times 1/sqrt(x) equals sqrt(x), carrying invSqrt's approximation.
		return invSqrt(x)*x;
	}

	public static float sqrt (float f) {
		return (float) Math.sqrt(f);
	}

	public static float toDegrees (float angrad) {
		return angrad * RAD_TO_DEGREES;
	}

	public static float toRadians (float angdeg) {
		return angdeg * DEGREES_TO_RAD;
	}

	static float unwindAngleRadians(float radians) {
		// % keeps the dividend's sign, so negatives are shifted into [0, PI2): -PI/2 becomes
		// 3PI/2, and -90 degrees becomes 270 below.
		radians = radians % PI2;
		return radians < 0f ? radians + PI2 : radians;
	}

	public static float unwindAngleDegrees(float deg)
	{
		deg = deg % 360f;
		return deg < 0 ? deg + 360f : deg;
	}

	/**
	 * 计算 ax2+bx+c=0的两个根,返回大于0的较小的那个根 
	 */
	public static float lowestPositiveRoot(float a, float b, float c) {
		// a must be non-zero. No real roots gives NaN. a=1, b=-3, c=2 returns 1; a=1, b=0, c=-4
		// returns 2.
		float det = b * b - 4.0f * a * c;
		if (det < 0) {
			return Float.NaN;
		}
		float sqrtD = (float) Math.sqrt(det);
		float inva = 1.0f / (2.0f *a);
		// With a negative a, -b - sqrtD gives the larger root, hence the swap below.
		float root1 = (-b - sqrtD) * inva;
		float root2 = (-b + sqrtD) * inva;
		
		//确保root1小于root2
		if (root1 > root2) {
			float tmp = root2;
			root2 = root1;
			root1 = tmp;
		}
		if (root1 > 0.0f) {
			return root1;
		}
		if (root2 > 0.0f) {
			return root2;
		}
		// Both roots zero or negative also yield NaN.
		return Float.NaN;
	}

	/**
	 * 获取一条线段的所有点
	 */
	public static int[] bresenhamSegment (int startX, int startY, int endX, int endY) {
		int x0 = startX, y0 = startY, x1 = endX, y1 = endY;
		// Steep lines are transposed so the loop steps along the longer axis, one point per step.
		boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
		if (steep) {
			int t = x0;
			x0 = y0;
			y0 = t;
			t = x1;
			x1 = y1;
			y1 = t;
		}
		
		int pos = 0;
		int [] points;
		// start point, every step and the end point again
		if (steep) {
			// Ints alternate x, y: the major-axis length (x after the transpose) plus the start and
			// a repeated end. Equal endpoints give four ints.
			points = new int[(Math.abs(x1 - x0) + 2) * 2];
			points[pos++] = y0;
			points[pos++] = x0;
		} else {
			points = new int[(Math.abs(x1 - x0) + 2) * 2];
			points[pos++] = x0;
			points[pos++] = y0;
		}
		
		int deltax = Math.abs(x1 - x0);
		int deltay = Math.abs(y1 - y0);
		// Starts at half the major span, so the minor coordinate steps at the midpoint and the
		// last step reaches the end.
		int error = deltax - deltax / 2;
		int x = x0;
		int y = y0;
		int xstep = x0 < x1 ? 1 : -1;
		int ystep = y0 < y1 ? 1 : -1;
		
		while (x != x1) {
			x += xstep;
			error += deltay;
			if (error > deltax) {
				y += ystep;
				error -= deltax;
			}
			if (steep) {
				// Swaps back so steep lines are still stored as x, y.
				points[pos++] = y;
				points[pos++] = x;
			} else {
				points[pos++] = x;
				points[pos++] = y;
			}
		}
		
		// The last pair is always the caller's exact end coordinates.
		points[pos++] = endX;
		points[pos++] = endY;
		
		return	points;
	}
}
