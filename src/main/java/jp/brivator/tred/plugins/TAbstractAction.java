/*
 * Base for plugin actions: it keeps the name, menu item type and parameter description given at
 * construction, and reports the action as enabled and unchecked unless a subclass overrides that.
 * Subclasses supply fire.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionHelper;

/**
 * 抽象アクションの基底クラスです。
 */
public abstract class TAbstractAction implements TAction
{
        /**
         * Uses an empty parameter description.
         */
        protected TAbstractAction(String name, int menuItemType)
        {
                this(name, menuItemType, "");
        }

        protected TAbstractAction(String name, int menuItemType, String paramDesc) {
            this.name = name;
            this.menuItemType = menuItemType;
            this.paramDesc = paramDesc;
        }

        public String getName() {
            return name;
        }

        public int getMenuItemType() {
            return menuItemType;
        }

        public boolean isEnabled()
        {
                return true;
        }

        public boolean isChecked() {
            return false;
        }

        public String getParamDesc() {
            return paramDesc;
        }

        public abstract void fire(String param, TActionHelper helper) throws Exception;

        public void destroy()
        {
        }

        /**
         * When the garbage collector finalizes the object, destroy runs first, so a subclass's
         * override of destroy also runs then.
         */
        protected void finalize()
            throws Throwable
        {
            destroy();
            super.finalize();
        }

        protected String name;
        protected int menuItemType;
        protected String paramDesc;
}
