/*
 * Holds a list of posts in a field named data, which starts null.
 */
package app.brilator.com.turnkeyandroid.models;

import java.util.ArrayList;

public class Posts {
    public ArrayList<Post> data;
}
