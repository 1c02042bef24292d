/*
 * Describes one navigation target as an activity class, an extras Bundle and Intent flags, built
 * through the nested Builder and read back with getters only. newBuilder copies a bundle's values
 * into a fresh Builder, so routes can be derived from one another. NavigationHelper turns a bundle
 * into an Intent.
 */
package com.dortedex.avhs.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class NavigationBundle {

    private final Class<? extends Activity> clazz;
    private final Bundle extras;
    private final int flags;

    @NonNull
    public Class<? extends Activity> getClazz() {
        return clazz;
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * putAll copies the mappings into the new builder's own Bundle, so extras added to the derived
     * builder do not appear in this bundle.
     */
    public Builder newBuilder() {
        return new Builder().setClass(clazz).setFlags(flags).addExtras(extras);
    }

    private NavigationBundle(Class<? extends Activity> clazz, Bundle extras, int flags) {
        this.clazz = clazz;
        this.extras = extras;
        this.flags = flags;
    }

    public static class Builder {
        private Class<? extends Activity> clazz;
        /**
         * build hands this same Bundle instance to the NavigationBundle, so extras added to the
         * builder after build also show up in the built bundle.
         */
        private final Bundle extras = new Bundle();
        private int flags;

        public Builder setClass(Class<? extends Activity> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder addExtras(Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }

        public Builder addBooleanExtra(String name, boolean value) {
            extras.putBoolean(name, value);
            return this;
        }

        public Builder addSerializableExtra(String name, Serializable value) {
            extras.putSerializable(name, value);
            return this;
        }

        public Builder addStringExtra(String name, String value) {
            extras.putString(name, value);
            return this;
        }

        /**
         * Replaces earlier flags instead of OR-ing them. For example, CLEAR_TOP followed by
         * NEW_TASK|CLEAR_TASK leaves only NEW_TASK|CLEAR_TASK.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public NavigationBundle build() {
            // Only the class is required; flags default to 0 and extras to empty.
            if(clazz != null) {
                return new NavigationBundle(clazz, extras, flags);
            }
            throw new IllegalStateException("Class must be set");
        }
    }
}
