/*
 * Holds a list of leads in a field named data, which starts null.
 */
package app.brilator.com.turnkeyandroid.models;

import java.util.ArrayList;

public class Leads {
    public ArrayList<Lead> data;
}
