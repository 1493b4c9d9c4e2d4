/*
 * Lists the dial services for one network and one category, read from the services.xml asset, and
 * dials or forwards a service when its row is tapped. onCreate reads network and type from the
 * starting intent, colors and titles the header, and loads a banner ad. It then parses the asset
 * with both values and binds the result to a RecyclerView through ServicesAdapter. A row's click
 * handler opens ActionActivity with the service's fields as extras when the service needs a number
 * or amount, and otherwise places the call directly. The network field is shared between setup,
 * row binding and the click handler.
 */
package com.dallelia.shabakateg.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdRequestFactory;
import app.service.ServiceInfo;
import app.service.ServiceListParser;

import com.google.android.gms.ads.AdView;
import com.dallelia.shabakateg.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ServicesActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the "network" extra, 0 if absent. Row binding and the click
     * handler read it later.
     */
    private int network;
    private AdView bannerServices;

    /**
     * Uses the raw Adapter type, so the generic onBindViewHolder override at the end casts the
     * holder and forwards to the typed overload.
     */
    public final class ServicesAdapter extends RecyclerView.Adapter {
        private final List services;

        /**
         * Looks up the name text, the row container and the network icon once per inflated row, so
         * binding only sets their contents. The constructor throws if list_item lacks any of these
         * ids.
         */
        public final class ServiceViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private LinearLayout container;
            private ImageView networkImage;

            public final ImageView getNetworkImage() {
                return this.networkImage;
            }

            public final LinearLayout getContainer() {
                return this.container;
            }

            public final TextView getNameView() {
                return this.nameView;
            }

            public ServiceViewHolder(View itemView) {
                super(itemView);
                Intrinsics.checkNotNullParameter(itemView, "itemView");
                TextView nameView = itemView.findViewById(R.id.item_service_name_text_view);
                Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
                this.nameView = nameView;
                LinearLayout container = itemView.findViewById(R.id.layout_item);
                Intrinsics.checkNotNullExpressionValue(container, "findViewById(...)");
                this.container = container;
                ImageView networkImage = itemView.findViewById(R.id.network_image);
                Intrinsics.checkNotNullExpressionValue(networkImage, "findViewById(...)");
                this.networkImage = networkImage;
            }
        }

        /**
         * The extras sent to ActionActivity use the keys it reads there, and suffix and network
         * decide how it ends the code. For a direct call, a service with code "*100" and suffix
         * set dials "tel:*100%23"; without the suffix it dials "tel:*100". As in ActionActivity,
         * the call is skipped silently when CALL_PHONE is not granted.
         */
        private static final void onServiceClick(ServiceInfo service, ServicesActivity activity, View view) {
            Intrinsics.checkNotNullParameter(service, "$service");
            Intrinsics.checkNotNullParameter(activity, "this$0");

            String code = service.getCode();
            boolean suffix = service.getSuffix();
            
            // Services that need a number or an amount are completed in ActionActivity
            if (service.getNumber() || service.getAmount()) {
                Intent intent = new Intent(activity, ActionActivity.class);
                String name = service.getName();
                boolean number = service.getNumber();
                boolean contacts = service.getContacts();
                boolean amount = service.getAmount();
                intent.putExtra("network", activity.network);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("number", number);
                intent.putExtra("contacts", contacts);
                intent.putExtra("amount", amount);
                intent.putExtra("suffix", suffix);
                activity.startActivity(intent);
            } else {
                Uri uri = Uri.parse("tel:" + (suffix ? code + "%23" : String.valueOf(code)));
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                activity.startActivity(intent);
            }
        }

        /**
         * Rows are recycled, so every bind resets the click listener to capture this position's
         * service. A network outside 1 to 4 keeps the layout's own background and icon.
         */
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            ServiceInfo service = (ServiceInfo) this.services.get(position);
            holder.getNameView().setText(service.getName());
            holder.getContainer().setOnClickListener(view -> onServiceClick(service, ServicesActivity.this, view));

            switch (network) {
                case 1:
                    holder.getContainer().setBackgroundColor(getResources().getColor(R.color.colorVodafone));
                    holder.getNetworkImage().setImageResource(R.drawable.ic_nav_vodafone);
                    break;
                case 2:
                    holder.getContainer().setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    holder.getNetworkImage().setImageResource(R.drawable.ic_nav_orange);
                    break;
                case 3:
                    holder.getContainer().setBackgroundColor(getResources().getColor(R.color.colorEtisalat));
                    holder.getNetworkImage().setImageResource(R.drawable.ic_nav_etisalat);
                    break;
                case 4:
                    holder.getContainer().setBackgroundColor(getResources().getColor(R.color.colorWe));
                    holder.getNetworkImage().setImageResource(R.drawable.ic_nav_we);
                    break;
            }
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            Intrinsics.checkNotNull(itemView);
            return new ServiceViewHolder(itemView);
        }

        /**
         * Stores the given list as the backing data, so getItemCount and binding read it directly.
         * The list must hold ServiceInfo items, or the cast in onBindViewHolder fails.
         */
        public ServicesAdapter(List servicesList) {
            Intrinsics.checkNotNullParameter(servicesList, "servicesList");
            this.services = servicesList;
        }

        @Override
        public int getItemCount() {
            return this.services.size();
        }

        /**
         * The RecyclerView calls this overload. The cast holds because onCreateViewHolder only
         * creates ServiceViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((ServiceViewHolder) holder, position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        
        // Any failure, such as a missing view or an unreadable asset, is printed and ends setup at
        // that point, so later steps such as attaching the adapter are skipped. The ad is
        // requested before the list is built.
        try {
            AdView bannerServices = findViewById(R.id.bannerServices);
            Intrinsics.checkNotNullExpressionValue(bannerServices, "findViewById(...)");
            this.bannerServices = bannerServices;
            bannerServices.loadAd(AdRequestFactory.createAdRequest());
            this.network = getIntent().getIntExtra("network", 0);
            // Selects the title below and is passed to the parser along with the network. The
            // default 0, and any value outside 1 to 8, show the unknown-services title in red.
            int type = getIntent().getIntExtra("type", 0);
            TextView titleTextView = findViewById(R.id.services_title_text_view);

            // A network outside 1 to 4 keeps the layout's title color.
            switch (this.network) {
                case 1:
                    titleTextView.setTextColor(getResources().getColor(R.color.colorVodafone));
                    break;
                case 2:
                    titleTextView.setTextColor(getResources().getColor(R.color.colorOrange));
                    break;
                case 3:
                    titleTextView.setTextColor(getResources().getColor(R.color.colorEtisalat));
                    break;
                case 4:
                    titleTextView.setTextColor(getResources().getColor(R.color.colorWe));
                    break;
            }

            switch (type) {
                case 1:
                    titleTextView.setText(R.string.balance_services);
                    break;
                case 2:
                    titleTextView.setText(R.string.thanks_services);
                    break;
                case 3:
                    titleTextView.setText(R.string.control_services);
                    break;
                case 4:
                    titleTextView.setText(R.string.internet_services);
                    break;
                case 5:
                    titleTextView.setText(R.string.mared_card_services);
                    break;
                case 6:
                    titleTextView.setText(R.string.call_divert_services);
                    break;
                case 7:
                    titleTextView.setText(R.string.bill_services);
                    break;
                case 8:
                    titleTextView.setText(R.string.other_services);
                    break;
                default:
                    titleTextView.setText(R.string.unknown_services);
                    titleTextView.setTextColor(Color.RED);
                    break;
            }
            
            // Opens the asset stream and passes it to the parser with the network and type; the
            // returned list becomes the adapter's data.
            List servicesList = new ServiceListParser().parse(getAssets().open("services.xml"), this.network, type);
            ServicesAdapter adapter = new ServicesAdapter(servicesList);
            RecyclerView recyclerView = findViewById(R.id.recylerViewServices);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessor that returns the activity's network field.
     */
    public static final int getNetwork(ServicesActivity activity) {
        return activity.network;
    }
}
