/*
 * Shows the leads sent by the server in a RecyclerView, one row per lead, each row as wide as the
 * screen. Each row's buttons are wired to SMS, call, email, save-to-contacts and delete actions.
 * The adapter works on the caller's Leads.data list in place: the constructor sorts it,
 * sortByAlpha and sortByDate reorder it, and a delete confirmed by the server removes from it.
 * Saving writes a device contact through addContact first and only then tells LeadsService. Each
 * Lead's saved flag decides how the save button looks on every bind.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Lead;
import app.brilator.com.turnkeyandroid.models.Leads;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.LeadsService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Adapter class for leads. This adapter shows a list of leads and attaches
 * listeners for each action buttons (sms, call, email, dismiss, add); Also
 * allows sorting of lead by alphabet and date.
 *
 */

public class LeadAdapter extends RecyclerView.Adapter<LeadAdapter.Holder> {

    /**
     * One direction flag is shared by both sort methods. It is true for ascending on the next
     * call, and every call flips it. So sortByAlpha (ascending, flag now false) followed by
     * sortByDate gives a descending date order.
     */
    boolean sortToggle = true;
    private final FragmentActivity activity;
    private final Leads leads;
    /**
     * width is the screen width in pixels, read once and given to every row in Holder. accent and
     * disabled are the tint colors for action icons that can and cannot be used.
     */
    int width, accent, disabled;

    /**
     * Constructs and sorts the initial load with leads
     * @param ls List of leads from the server
     */
    public LeadAdapter(Leads ls, FragmentActivity activity) {
        leads = ls;
        this.activity = activity;

        //initial ordering with alphabets
        Collections.sort(leads.data, new AlphaComp(true));

        // get device width and assign to each cell's width
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        accent = ContextCompat.getColor(this.activity, R.color.colorAccent);
        disabled = ContextCompat.getColor(this.activity, R.color.disabled);
    }

    /**
     * Inflates a single cell and assign width to it
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the XML root's layout params, which is why Holder
        // sets its own full-width params.
        View cell = activity.getLayoutInflater().inflate(R.layout.lead_list_item, null, false);
        Holder holder = new Holder(cell);
        return holder;
    }

    /**
     * Handles views when User valid and invalid actions for each row
     * @param value A string value from the user.
     * @param tv Corresponding text view
     * @param iv Corresponding drawable icon
     */
    private void handleValue(String value, TextView tv, ImageView iv) {
        // Only null counts as missing: an empty string still shows as available and enables the
        // icon.
        if (value != null) {
            tv.setText(value);
            iv.setColorFilter(accent);
            iv.setEnabled(true);
        } else {
            tv.setText(R.string.unavailable);
            iv.setColorFilter(disabled);
            iv.setEnabled(false);
        }
    }

    /**
     * Sets contents of TextView and attaches listeners
     */
    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Lead lead = leads.data.get(position);
        holder.name.setText(lead.firstName + " " + lead.lastName);
        // The call and SMS icons both depend on the phone number, so the same phone text is set
        // twice and each icon gets its own tint and enabled state.
        handleValue(lead.phone, holder.phone, holder.call);
        handleValue(lead.phone, holder.phone, holder.sms);
        handleValue(lead.email, holder.email, holder.email_icon);

        holder.sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.setData(Uri.parse("sms:" + lead.phone));
                activity.startActivity(sendIntent);
            }
        });

        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call straight away. It only runs when CALL_PHONE is
                // already granted; otherwise the tap does nothing, because no permission request
                // is made here.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + lead.phone));

                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    activity.startActivity(intent);
                }
            }
        });

        holder.email_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("vnd.android.cursor.item/email");
                // EXTRA_EMAIL takes an array of addresses, hence the one-element array. The
                // chooser with a null title lets the user pick the mail app.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{lead.email});
                final Intent emailer = Intent.createChooser(emailIntent, null);
                activity.startActivity(emailer);
            }
        });

        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is told about the save only after the device contact is written; if
                // applyBatch fails, the lead is not reported as saved. A saved lead is not written
                // again.
                boolean added = !lead.saved && addContact(lead);
                if (added) {
                    // The lead is marked saved before the server answers. If the server call
                    // fails, the contact still exists on the device, and later taps will not write
                    // it again.
                    lead.saved = true;
                    UserData ud = UserData.getInstance();
                    LeadsService.saveLead(ud.getUserId(), ud.getToken(), lead.leadId, new HttpCallback() {
                        @Override
                        public void success(String result) {
                            Toast.makeText(activity, activity.getString(R.string.contact_added), Toast.LENGTH_SHORT).show();
                            // The button is restyled only on server success. After a failure it
                            // keeps its look until the row is bound again, when the saved flag
                            // shows "added".
                            holder.save.setText(activity.getString(R.string.added));
                            holder.save.setBackgroundResource(R.drawable.rounded_dark);
                        }

                        @Override
                        public void failure(String result) {
                            Toast.makeText(activity, activity.getString(R.string.service_timeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes; the negative button just closes the dialog.
                new MaterialDialog.Builder(activity)
                        .title(activity.getResources().getString(R.string.confirm_lead_deletion))
                        .negativeText(activity.getResources().getString(R.string.cancel))
                        .positiveText(activity.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                UserData ud = UserData.getInstance();
                                // The row is removed once the server has deleted the lead.
                                LeadsService.deleteLead(ud.getUserId(), ud.getToken(), lead.leadId, new HttpCallback() {
                                    @Override
                                    public void success(String result) {
                                        // remove(Object) drops the first element equal to lead,
                                        // and notifyDataSetChanged then redraws every row, since
                                        // positions after it shift.
                                        leads.data.remove(lead);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void failure(String result) {
                                        Toast.makeText(activity, activity.getString(R.string.service_timeout), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });

        // Rows are recycled, so both branches set the label and the background. Without the else
        // branch, a reused row could keep the "added" look of a saved lead.
        if (lead.saved) {
            holder.save.setText(activity.getString(R.string.added));
            holder.save.setBackgroundResource(R.drawable.rounded_dark);
        } else {
            holder.save.setText(activity.getString(R.string.add_to_contacts));
            holder.save.setBackgroundResource(R.drawable.rounded_outline);
        }
    }

    /**
     * Count of leads available to display
     */
    @Override
    public int getItemCount() {
        // The count reads leads.data directly, so it always matches the list the sorts and deletes
        // act on.
        return leads.data.size();
    }

    /**
     * Sorts leads by alphabet and toggle sorting mechanism on each call
     */
    public void sortByAlpha() {
        // The sort only reorders the list and does not notify the adapter, so the caller must
        // refresh the view afterwards.
        AlphaComp alpha = new AlphaComp(sortToggle);
        Collections.sort(leads.data, alpha);
        sortToggle = !sortToggle;
    }

    /**
     * Sorts leads by date and toggle sorting mechanism on each call
     */
    public void sortByDate() {
        // This works like sortByAlpha but orders by DateComp, using and flipping the same shared
        // direction flag.
        DateComp date = new DateComp(sortToggle);
        Collections.sort(leads.data, date);
        sortToggle = !sortToggle;
    }

    /**
     * Adds contacts to device
     */
    boolean addContact(Lead lead) {
        // Index 0 inserts the raw contact with no account type or name. Every later row uses
        // back-reference 0 to attach to that raw contact in the same batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // A missing name part becomes empty: firstName "Ann" with lastName null gives "Ann ", and
        // two nulls give " ".
        String fullname = (lead.firstName==null ? "" : lead.firstName) + " " + (lead.lastName==null ? "" : lead.lastName);
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullname)
                .build());

        if (lead.phone != null) {
            // The same number is written twice, first with the work type here and then with the
            // home type in the next block.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, lead.phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());
        }

        if (lead.phone != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, lead.phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }

        if (lead.email != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, lead.email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // Any exception from applyBatch shows a toast and returns false, and the save listener
        // then skips the server call.
        boolean done = true;
        try {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.service_timeout), Toast.LENGTH_SHORT).show();
            done = false;
        }
        return done;
    }

    /**
     * Holds UI component for the single row
     */
    public class Holder extends RecyclerView.ViewHolder {

        /**
         * These are the row's text fields; save is the add-to-contacts button.
         */
        TextView name, phone, email;
        LinearLayout lead;
        ImageView sms, call, email_icon, delete;
        TextView save;

        public Holder(View itemView) {
            super(itemView);
            // The row's root view is cast to LinearLayout, so the lead_list_item root must be one.
            // It takes the screen width and wraps its height.
            lead = (LinearLayout) itemView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lead.setLayoutParams(params);

            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            email = (TextView) itemView.findViewById(R.id.email);
            sms = (ImageView) itemView.findViewById(R.id.sms);
            call = (ImageView) itemView.findViewById(R.id.call);

            save = (TextView) itemView.findViewById(R.id.add_contact);
            delete = (ImageView) itemView.findViewById(R.id.hide);
            email_icon = (ImageView) itemView.findViewById(R.id.email_icon);

            // This sets the starting tint only. handleValue later overrides it for sms, call and
            // email_icon on each bind, while delete stays accent.
            sms.setColorFilter(accent);
            call.setColorFilter(accent);
            email_icon.setColorFilter(accent);
            delete.setColorFilter(accent);
        }
    }

    /**
     * Comparator class to compare Lead's dates
     */
    public class DateComp implements Comparator<Lead> {

        private final boolean asc;
        private SimpleDateFormat format;

        public DateComp(boolean asc) {
            this.asc = asc;
            // The pattern is year-month-day hour:minute:second, and lead.date must match it to be
            // ordered.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        public int compare(Lead lhs, Lead rhs) {
            int ret = 0;
            try {
                Date d1 = format.parse(lhs.date);
                Date d2 = format.parse(rhs.date);
                // asc puts the earliest date first. If either date fails to parse, ret stays 0, so
                // that lead compares equal to the other one.
                ret = asc ? d1.compareTo(d2) : d2.compareTo(d1);
            } catch (ParseException e) {
            }
            return ret;
        }
    }

    /**
     * Comparator class to compare Lead's alphabets
     */
    public class AlphaComp implements Comparator<Lead> {

        private final boolean asc;

        public AlphaComp(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(Lead lhs, Lead rhs) {
            // A null rhs sorts first (-1); a missing lastName compares as an empty one.
            int ret = 1;
            if (rhs != null) {
                String lhsName = lhs.lastName == null ? "" : lhs.lastName;
                String rhsName = rhs.lastName == null ? "" : rhs.lastName;
                if (asc) {
                    // String.compareTo is case-sensitive and goes by char code, so "Brown" sorts
                    // before "adams" because uppercase letters come before lowercase.
                    ret = lhsName.compareTo(rhsName);
                } else {
                    ret = rhsName.compareTo(lhsName);
                }
            } else {
                ret = -1;
            }
            return ret;
        }
    }
}
