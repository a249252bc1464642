/*
 * Plain data holder for one lead's contact details, identifier and saved flag.
 */
package app.brilator.com.turnkeyandroid.models;

public class Lead {
    public String firstName;
    public String lastName;
    public String date;
    public String phone;
    public String email;
    public String leadId;
    public boolean saved;
}
