/*
 * Orders items ascending by trendingOrder, so an item with 1 sorts before one with 3.
 */
package app.brilator.com.turnkeyandroid.models;

import java.util.Comparator;

public class TrendingOrderComparator implements Comparator<Item> {
        @Override
        public int compare(Item lhs, Item rhs) {
            return Integer.compare(lhs.trendingOrder, rhs.trendingOrder);
        }
}
