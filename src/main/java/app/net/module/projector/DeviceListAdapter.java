/*
 * Supplies one two-line row for each Device in the list passed to the constructor. The adapter
 * keeps that list by reference, so rows follow its contents once the list view is told the data
 * changed. Rows use the platform's simple_list_item_2 layout, with the name above the address.
 */
package app.net.module.projector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.projector.Device;

import java.util.List;

/**
 * The list of projector PCs found on the LAN: each row shows the PC's name and address.
 */
public class DeviceListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Device> devices;

    public DeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it does not stay with a device when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both texts are set on every call, so it never shows the
        // previous device's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Device device = devices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getPcname());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getIp());
        return convertView;
    }
}
