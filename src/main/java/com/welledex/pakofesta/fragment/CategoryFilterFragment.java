/*
 * A dialog fragment that shows a multi-select list in an alert dialog with a Done button. Callers
 * set the adapter and any listeners before the dialog is created, because onCreateDialog binds
 * whatever adapter the field holds at that moment. Each tap first asks the item selection listener
 * whether the change is allowed. A false return leaves that row as it was. Pressing Done hands the
 * fragment to the dismiss listener, which reads the final choices from the adapter.
 */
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
import com.welledex.pakofesta.model.AbstractModelGroupingInterface;
import com.welledex.pakofesta.widget.adapter.CategoryMultiSelectAdapter;

public class CategoryFilterFragment<T extends AbstractModelGroupingInterface> extends DialogFragment {

	public interface OnDialogDismissListener {
		public void onDialogDismiss(DialogFragment dialog);
	}

	public interface ItemSelectionListener<T extends AbstractModelGroupingInterface> {
		public boolean onFilterItemSelected(CategoryFilterFragment<T> dialog, T item);
		public boolean onFilterItemDeselected(CategoryFilterFragment<T> dialog, T item);
	}

	/**
	 * The adapter holds the selection state, so callers read the user's choices from it, not from
	 * this fragment.
	 */
	private CategoryMultiSelectAdapter<T> listAdapter;
	private ItemSelectionListener<T> itemSelectionListener;
	private OnDialogDismissListener onDialogDismissListener;

	/**Called by the dialog system when it is time for the dialog to be created.*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Filter");

		// In the shown code, only this button calls the dismiss listener.
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//The user pressed the main dialog button
				if(onDialogDismissListener != null)
					onDialogDismissListener.onDialogDismiss(CategoryFilterFragment.this);
			}
		});

		View view = getActivity().getLayoutInflater().inflate(R.layout.frag_category_filter, null);
		final ListView listView = (ListView)view.findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read before asking the listener so the toggle below flips the state the row
				// showed. For example, a selected row becomes deselected only if
				// onFilterItemDeselected returns true.
				boolean currentlySelected = listAdapter.isItemSelected(position);

				// With no listener set, every tap toggles its row.
				if(itemSelectionListener != null) {
					T item = listAdapter.getItem(position);
					if(currentlySelected) {
						if(!itemSelectionListener.onFilterItemDeselected(CategoryFilterFragment.this, item))
							return;
					}
					else {
						if(!itemSelectionListener.onFilterItemSelected(CategoryFilterFragment.this, item))
							return;
					}
				}
				listAdapter.setItemSelected(position, view, !currentlySelected);
			}
		});

		builder.setView(view);

		return builder.create();
	}

	public CategoryMultiSelectAdapter<T> getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(CategoryMultiSelectAdapter<T> listAdapter) {
		this.listAdapter = listAdapter;
	}

	public ItemSelectionListener<T> getItemSelectionListener() {
		return itemSelectionListener;
	}

	public void setItemSelectionListener(ItemSelectionListener<T> itemSelectionListener) {
		this.itemSelectionListener = itemSelectionListener;
	}

	public OnDialogDismissListener getOnDialogDismissListener() {
		return onDialogDismissListener;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
	}

}
