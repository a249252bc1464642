/*
 * Wraps a list of items that starts as an empty mutable list.
 */
package app.brilator.com.turnkeyandroid.models;

import java.util.ArrayList;
import java.util.List;

public class TrendingObject {
    public List<Item> items = new ArrayList<>();
}
