/*
 * Maps action names to factories in a table and can fall back to another finder. Lookups and the
 * name list therefore cover a chain of finders, and this finder's own bindings take precedence.
 */
package jp.brivator.tred.plugins;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionFactoryFinder;

/**
 * {@link TActionFactoryFinder}の基本となるクラス。
 * ファクトリを登録できるようになっている。
 */
public class TDefaultActionFactoryFinder implements TActionFactoryFinder {
	/** ファクトリ一覧。 */
	protected Hashtable factories;
	
	/** 子 Finder。 */
	protected TActionFactoryFinder subFinder;

	/**
	 * デフォルトコンストラクタ。サブ Finder は null。
	 */
	public TDefaultActionFactoryFinder() {
		this.factories = new Hashtable();
	}

	/**
	 * @param action アクション名。
	 * @param factory アクションにバインドするファクトリ。
	 */
	public void bindFactoryForAction(String action, TActionFactory factory) {
		// Binding a name again replaces the earlier factory; Hashtable throws NullPointerException
		// for a null name or factory.
		this.factories.put(action, factory);
	}

	/**
	 * @param action ファクトリのバインドを解除するアクション名。
	 */
	public void unbindFactoryForAction(String action) {
		this.factories.remove(action);
	}

	/**
	 * @param action アクション名。
	 * @return ファクトリ。
	 */
	public TActionFactory findFactoryForAction(String action) {
		TActionFactory factory = (TActionFactory) this.factories.get(action);
		// The sub-finder is asked only when this finder has no binding for the name.
		if (factory == null && this.subFinder != null) {
			factory = this.subFinder.findFactoryForAction(action);
		}
		return factory;
	}

	/**
	 * @return アクション名の一覧。
	 */
	public String[] getActionNames() {
		// The set merges both levels, so a name bound in both appears once; the array order is
		// unspecified.
		Set nameSet = new HashSet(this.factories.keySet());
		if (this.subFinder != null) {
			String[] subNames = this.subFinder.getActionNames();
			for (int i = 0; i < subNames.length; i++) {
				nameSet.add(subNames[i]);
			}
		}
		
		Object[] oNames = nameSet.toArray();
		String[] sNames = new String[oNames.length];
		for (int i = 0; i < sNames.length; i++) {
			sNames[i] = (String) oNames[i];
		}
		
		return sNames;
	}

	/**
	 * @return サブ {@link TActionFactoryFinder}。
	 */
	public TActionFactoryFinder getSubFinder() {
		return subFinder;
	}

	/**
	 * @param finder サブ {@link TActionFactoryFinder}。
	 */
	public void setSubFinder(TActionFactoryFinder finder) {
		this.subFinder = finder;
	}

}
