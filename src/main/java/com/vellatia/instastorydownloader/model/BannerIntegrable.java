/*
 * Holds a single integer display type that starts at 0 and is read and changed through its getter
 * and setter.
 */
package com.vellatia.instastorydownloader.model;

public class BannerIntegrable {
        int display_type=0;

        public BannerIntegrable() {
        }

        public int getDisplay_type() {
        return display_type;
        }

        public void setDisplay_type(int display_type) {
        this.display_type = display_type;
        }


}
