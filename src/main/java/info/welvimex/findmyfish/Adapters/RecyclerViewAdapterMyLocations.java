/*
 * Shows a list of locations as rows, each with an icon, a name, a date, a phone number and edit
 * and delete buttons. onBindViewHolder fills a reused row from the list entry at its position and
 * works out the kind of location from that entry's icon. Both buttons pass the entry's id and kind
 * to the listener given at construction, which decides what editing or deleting means.
 */
package info.welvimex.findmyfish.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.welvimex.findmyfish.Info.Info;
import info.welvimex.findmyfish.Interfaces.DeleteOrEditLocationListener;
import info.welvimex.findmyfish.Pojo.Location;
import info.welvimex.findmyfish.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the signed-in user's own locations, each with edit and delete buttons that hand the
 * location's id and type to the listener.
 */
public class RecyclerViewAdapterMyLocations extends
        RecyclerView.Adapter<RecyclerViewAdapterMyLocations.ViewHolder> {
    /**
     * The adapter keeps the caller's list reference as given and reads it by position on every
     * bind and for the count.
     */
    private final List<Location> locationList;
    private final DeleteOrEditLocationListener listener;

    public RecyclerViewAdapterMyLocations(List<Location> locationList,
                                          DeleteOrEditLocationListener listener) {
        this.locationList = locationList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses one row layout, so viewType is ignored. The row is inflated against the
        // parent but not attached, which gives it the parent's layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_location, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The entry is final so the click listeners below can capture it. The type test treats any
        // icon other than the fish pointer as a pet hospital, so an entry with some other icon
        // would be edited and deleted as a hospital.
        final Location location = locationList.get(position);
        // getMyLocationsList gives the kind of location only through its icon.
        final int locationType = location.getIconId() == R.drawable.ic_fish_pointer ?
                Info.TYPE_AQUARIUM : Info.TYPE_PET_HOSPITAL;
        holder.ivIcon.setImageResource(location.getIconId());
        holder.tvName.setText(location.getLocationName());
        // The millisecond value is formatted as day/month/year in the default time zone, with a
        // new formatter on each bind.
        holder.tvDateAdded.setText(new SimpleDateFormat("dd/MM/yyyy")
                .format(location.getDateAdded()));
        holder.tvPhoneNumber.setText(location.getPhoneNumber());
        // Listeners are set again on every bind because holders are reused: a recycled row must
        // report the entry it now shows, not the one it showed before.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditLocationClicked(location.getLocationId(), locationType);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteLocationClicked(location.getLocationId(), locationType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvName, tvDateAdded, tvPhoneNumber;
        private final Button btnEdit, btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_location_icon);
            tvName = itemView.findViewById(R.id.tv_location_name);
            tvDateAdded = itemView.findViewById(R.id.tv_date_added);
            tvPhoneNumber = itemView.findViewById(R.id.tv_phone_number);
            btnEdit = itemView.findViewById(R.id.btn_edit_location);
            btnDelete = itemView.findViewById(R.id.btn_delete_location);
        }
    }
}
