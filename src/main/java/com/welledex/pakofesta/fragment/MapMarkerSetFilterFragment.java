package com.welledex.pakofesta.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.welledex.pakofesta.widget.adapter.MapMarkerSetMultiSelectAdapter;

/**
 * Multi-select list dialog for map marker sets, the counterpart of CategoryFilterFragment. The
 * caller must set the adapter and listeners before show(), since they are held only in plain
 * fields.
 */
public class MapMarkerSetFilterFragment extends DialogFragment {

	public interface OnDialogDismissListener {
		public void onDialogDismiss(DialogFragment dialog);
	}

	/**
	 * Return false to veto a change; the item then keeps its current selection state.
	 */
	public interface ItemSelectionListener {
		public boolean onFilterItemSelected(MapMarkerSetFilterFragment dialog, MapMarkerSet item);
		public boolean onFilterItemDeselected(MapMarkerSetFilterFragment dialog, MapMarkerSet item);
	}

	private MapMarkerSetMultiSelectAdapter listAdapter;
	private ItemSelectionListener itemSelectionListener;
	private OnDialogDismissListener onDialogDismissListener;

	/**Called by the dialog system when it is time for the dialog to be created.*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Filter");

		// Only the Done button reports a dismissal, as in CategoryFilterFragment.
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(onDialogDismissListener != null)
					onDialogDismissListener.onDialogDismiss(MapMarkerSetFilterFragment.this);
			}
		});

		// Same layout as CategoryFilterFragment: a single list.
		View view = getActivity().getLayoutInflater().inflate(R.layout.frag_category_filter, null);
		final ListView listView = (ListView)view.findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read before calling the listener, so the listener sees the selection as it was
				// before this click.
				boolean currentlySelected = listAdapter.isItemSelected(position);

				if(itemSelectionListener != null) {
					MapMarkerSet item = listAdapter.getItem(position);
					if(currentlySelected) {
						if(!itemSelectionListener.onFilterItemDeselected(MapMarkerSetFilterFragment.this, item))
							return;
					}
					else {
						if(!itemSelectionListener.onFilterItemSelected(MapMarkerSetFilterFragment.this, item))
							return;
					}
				}
				listAdapter.setItemSelected(position, view, !currentlySelected);
			}
		});

		builder.setView(view);

		return builder.create();
	}

	public MapMarkerSetMultiSelectAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(MapMarkerSetMultiSelectAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public void setItemSelectionListener(ItemSelectionListener itemSelectionListener) {
		this.itemSelectionListener = itemSelectionListener;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
	}

}
