/*
 * Shows the colour presets as a horizontal row of icons and lets the user pick one. setup inflates
 * the layout, fills the templates list and hands that same list to TemplateAdapter, so the adapter
 * and the view's selection methods act on one set of objects. A tap stores the position in
 * preferences, marks that template selected and rebinds every row so only the chosen icon gets the
 * highlighted background. It then shows the template's temperature label and passes the template
 * to the listener.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.PreferenceStore;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils.PreferenceKeys;

import java.util.ArrayList;

public class NightModeView extends LinearLayout {

    RecyclerView recyclerView;
    public TemplateAdapter adapter;
    /**
     * Shared with the adapter as the same list object; loadTemplates appends to it, so it must be
     * cleared before reloading.
     */
    ArrayList<NightModeTemplate> templates = new ArrayList<>();
    /**
     * Called on every tap and must be non-null, or the click handler throws.
     */
    OnTemplateSelectedListener listener;
    TextView valueText;
    PreferenceStore settingsStore;

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(NightModeTemplate nightModeTemplate);
    }

    public NightModeView(Context context, OnTemplateSelectedListener listener) {
        super(context);
        this.listener = listener;
        setup(context);
    }

    /**
     * Appends seven presets in order of rising temperature label, from 700K to 4800K, each
     * unselected. Every colour is built with an alpha component of 0.
     */
    public void loadTemplates() {
        int nightColor = Color.argb(0, 24, 24, 24);
        int bedtimeColor = Color.argb(0, 237, 64, 15);
        int sunriseColor = Color.argb(0, 225, 156, 47);
        int yellowLampColor = Color.argb(0, 250, 164, 1);
        int outdoorColor = Color.argb(0, 21, 170, 96);
        int fluorescentLampColor = Color.argb(0, 253, 190, 68);
        int noondayColor = Color.argb(0, 198, 246, 255);

        templates.add(new NightModeTemplate("Night", nightColor, "700K", false, R.drawable.one));

        templates.add(new NightModeTemplate("Bedtime", bedtimeColor, "1800K", false, R.drawable.two));
        templates.add(new NightModeTemplate("Sunrise", sunriseColor, "2000K", false, R.drawable.three));

        templates.add(new NightModeTemplate("Yellow Lamp", yellowLampColor, "2800K", false, R.drawable.four));
        templates.add(new NightModeTemplate("Outdor", outdoorColor, "3400K", false, R.drawable.five));
        templates.add(new NightModeTemplate("Flourecent Lamp", fluorescentLampColor, "3500K", false, R.drawable.six));
        templates.add(new NightModeTemplate("Noonday", noondayColor, "4800K", false, R.drawable.seven));
    }

    /**
     * Marks only the template at pos as selected and clears the rest; a pos outside 0..size-1
     * clears all of them. Only model state changes, so the adapter must be notified before the
     * icons redraw.
     */
    public void selectTemplate(int pos) {
        for (int i = 0; i < templates.size(); i++) {
            if (i == pos) {
                templates.get(i).setSelected(true);
                continue;
            }
            templates.get(i).setSelected(false);
        }
    }

    /**
     * Called from the constructor. The order matters because the adapter is created only after
     * loadTemplates has filled the list it is given.
     */
    public void setup(Context context) {
        settingsStore = new PreferenceStore(context);
        // Without this, a second call would append another seven presets to the list.
        if (templates.size() > 0) {
            templates.clear();
        }
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custome_view, this, true);
        recyclerView = findViewById(R.id.rvTemplate);
        valueText = findViewById(R.id.tvTempValue);
        try {
            recyclerView.removeAllViews();
            recyclerView.invalidate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        loadTemplates();
        adapter = new TemplateAdapter(context, templates);
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and the label but does not rebind rows; refresh must follow for the
     * icon backgrounds to drop their highlight.
     */
    public void resetSelection() {
        for (int i = 0; i < templates.size(); i++) {
            templates.get(i).setSelected(false);
        }
        valueText.setText(" ");
    }

    /**
     * Raw-typed adapter whose onCreateViewHolder and onBindViewHolder delegate to typed helpers
     * and cast to TemplateViewHolder.
     */
    class TemplateAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<NightModeTemplate> templates;

        /**
         * Chooses the highlighted or dimmed background from the selected flag. A selected row also
         * rewrites the label, so a full rebind restores the temperature text for the current
         * choice.
         */
        public void bindTemplate(TemplateViewHolder templateViewHolder, int position) {
            int backgroundRes;
            // NightModeView.this.templates and this.templates are the same list, passed in at
            // construction.
            templateViewHolder.iconView.setImageResource(NightModeView.this.templates.get(position).getIconRes());
            if (this.templates.get(position).selected) {
                valueText.setText(templates.get(position).getTemperature());
                backgroundRes = R.drawable.high_shape;
            } else {
                backgroundRes = R.drawable.dim_shape;
            }
            templateViewHolder.iconView.setBackground(ContextCompat.getDrawable(context, backgroundRes));
            templateViewHolder.iconView.setOnClickListener(new View.OnClickListener() {

                // position is the value captured when the row was bound. notifyDataSetChanged
                // rebinds all rows so the previously selected icon loses its highlight.
                public void onClick(View view) {
                    settingsStore.putInt(PreferenceKeys.posKey, position);
                    valueText.setText(templates.get(position).getTemperature());
                    selectTemplate(position);
                    notifyDataSetChanged();
                    listener.onTemplateSelected(templates.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        public TemplateAdapter(Context context, ArrayList<NightModeTemplate> arrayList) {
            templates = arrayList;
            this.context = context;
        }

        public TemplateViewHolder createTemplateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_custome_view, null));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createTemplateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindTemplate((TemplateViewHolder) viewHolder, position);
        }

        public class TemplateViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;

            public TemplateViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.rowImageId);
            }
        }
    }
}
