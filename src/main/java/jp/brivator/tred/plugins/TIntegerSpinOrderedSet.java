/*
 * Supplies integer values to a spin control through TSpin.TOrderedSet: a start value, bounds and a
 * list of step sizes, one per level. increase and decrease apply the step for the given level, and
 * toValue parses typed text. Both return null for results outside [min, max] or for bad input. The
 * short constructors fill in defaults: min 0, max Integer.MAX_VALUE, one level with a step of 1,
 * and neither bound reported.
 */
package jp.brivator.tred.plugins;

public class TIntegerSpinOrderedSet implements TSpin.TOrderedSet
{
	protected int init;
	protected int min;
	/**
	 * Only decides whether getMinValue reports min. The range checks in increase, decrease and
	 * toValue apply min whatever this flag holds.
	 */
	protected boolean minAcc;
	protected int max;
	protected boolean maxAcc;
	protected int[] deltas;

	public TIntegerSpinOrderedSet(int init)
	{
		this(init, 1);
	}

	public TIntegerSpinOrderedSet(int init, int levels)
	{
		this(init, 0, levels);
	}

	public TIntegerSpinOrderedSet(int init, int[] deltas)
	{
		this(init, 0, deltas);
	}

	public TIntegerSpinOrderedSet(int init, int min, int levels)
	{
		this(init, min, Integer.MAX_VALUE, levels);
	}

	public TIntegerSpinOrderedSet(int init, int min, int[] deltas)
	{
		this(init, min, Integer.MAX_VALUE, deltas);
	}

	public TIntegerSpinOrderedSet(int init, int min, int max, int levels)
	{
		this(init, min, false, max, false, levels);
	}

	public TIntegerSpinOrderedSet(int init, int min, int max, int[] deltas)
	{
		this(init, min, false, max, false, deltas);
	}

	public TIntegerSpinOrderedSet(int init, int min, boolean minAcc, int max, boolean maxAcc, int levels)
	{
		this(init, min, minAcc, max, maxAcc, createDefaultDeltas(levels));
	}

	public TIntegerSpinOrderedSet(int init, int min, boolean minAcc, int max, boolean maxAcc, int[] deltas)
	{
		this.init = init;
		this.min = min;
		this.minAcc = minAcc;
		this.max = max;
		this.maxAcc = maxAcc;
		this.deltas= deltas;
	}

	/**
	 * Builds powers of ten, one per level. For example, 3 levels give {1, 10, 100} and 0 levels
	 * give an empty array.
	 */
	protected static int[] createDefaultDeltas(int levels)
	{
		int[] r = new int[levels];
		for (int i = 0, a = 1; i < levels; ++i, a *= 10)
		{
			r[i] = a;
		}
		return r;
	}

	public int getIncDecLevels()
	{
		return deltas.length;
	}

	public Object getInitialValue()
	{
		return new Integer(init);
	}

	public Object getMinValue()
	{
		// Returns null when minAcc is false, even though min still limits values.
		return minAcc ? new Integer(min) : null;
	}

	public Object getMaxValue()
	{
		return maxAcc ? new Integer(max) : null;
	}

	public Object increase(Object value, int level)
	{
		try
		{
			// Levels past the end use the largest step. For example, level 5 with deltas {1, 10,
			// 100} steps by 100. A negative level, or an empty deltas array, throws, and the catch
			// below turns that into null.
			int i = level < deltas.length ? level : deltas.length - 1;
			int a = ((Integer) value).intValue() + deltas[i];
			// The sum can wrap around. With min 0 and max Integer.MAX_VALUE, 2147483640 + 10
			// becomes -2147483646, which fails the min test and gives null.
			return (min <= a && a <= max) ? new Integer(a) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Object decrease(Object value, int level)
	{
		try
		{
			int i = level < deltas.length ? level : deltas.length - 1;
			int a = ((Integer) value).intValue() - deltas[i];
			return (min <= a && a <= max) ? new Integer(a) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Object toValue(String s)
	{
		try
		{
			int a = Integer.parseInt(s);
			// Text that is not an integer, or is out of range, gives null. Otherwise a new Integer
			// is built from s.
			return (min <= a && a <= max) ? new Integer(s) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
