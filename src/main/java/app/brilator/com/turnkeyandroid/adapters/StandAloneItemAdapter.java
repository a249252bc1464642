package app.brilator.com.turnkeyandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;

/**
 * ItemAdapter for the stand-alone library, which is started for a result: a tap returns the item.
 */
public class StandAloneItemAdapter extends ItemAdapter {

    public StandAloneItemAdapter(Context context, Category category) {
        super(context, category);
    }

    @Override
    void onItemClicked(Item item) {
        // The context must be an Activity, or this cast fails.
        Activity activity = (Activity) context;
        // The caller reads the chosen item from the "item" extra under RESULT_OK.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("item", item));
        activity.finish();
    }
}
