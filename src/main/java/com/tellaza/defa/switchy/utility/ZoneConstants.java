/*
 * Maps zone property codes 0 to 3 to ZoneProperty constants through a static lookup table.
 */
package com.tellaza.defa.switchy.utility;

import java.util.HashMap;
import java.util.Map;

public final class ZoneConstants {

    public enum ZoneProperty {
        ALIAS(0),
        MODE(1),
        LOCKED(2),
        TEMPERATURE_ALIAS(3);

        public static Map<Integer, ZoneProperty> map = new HashMap<>();

        static {
            for (ZoneProperty type : ZoneProperty.values()) {
                map.put(type.numVal, type);
            }
        }

        private int numVal;

        ZoneProperty(int numVal) {
            this.numVal = numVal;
        }

        public static ZoneProperty valueOf(int numVal) {
            return map.get(numVal);
        }
    }

}
