/*
 * Holds one entry of the multi-channel association form: a node id field, an end point field and a
 * bit-address checkbox. Its host, which must be ZWMultiSetActivity, reads them back through the
 * getters. The position given to getInstance travels in the arguments bundle and identifies this
 * entry when its close icon asks the host to remove it.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseFragment;

public class ZWMultiFragment extends BaseFragment {

    private CheckBox chkBitAddress;
    private EditText etMultiNodeId, etEndPoint;
    private int position;


    public static ZWMultiFragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        ZWMultiFragment fragment = new ZWMultiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_set, container, false);
        // Reading the position from the arguments rather than a field set by a constructor lets it
        // survive fragment re-creation, since the framework restores arguments.
        position = getArguments().getInt("position");
        etMultiNodeId = (EditText) view.findViewById(R.id.et_multi_node_id);
        etEndPoint = (EditText) view.findViewById(R.id.et_end_point);
        chkBitAddress = (CheckBox) view.findViewById(R.id.chk_bit_address);
        // The cast assumes the host is ZWMultiSetActivity, and the fragment's current position is
        // passed to removeZWMultiFragment.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZWMultiSetActivity) getActivity()).removeZWMultiFragment(ZWMultiFragment.this, position--);
            }
        });
        return view;
    }

    public int getMCNI() {
        // Empty or whitespace-only text returns 0. Otherwise the untrimmed text is parsed, and
        // non-numeric input throws NumberFormatException to the caller.
        return TextUtils.isEmpty(etMultiNodeId.getText().toString().trim()) ? 0 : Integer.parseInt(etMultiNodeId.getText().toString());
    }

    public int getBitAddress() {
        // Checked maps to 1, unchecked to 0.
        return chkBitAddress.isChecked() ? 1 : 0;
    }

    public int getEndPoint() {
        // Follows the same rule as getMCNI: blank gives 0, and any other text is parsed as an int.
        return TextUtils.isEmpty(etEndPoint.getText().toString().trim()) ? 0 : Integer.parseInt(etEndPoint.getText().toString());
    }
}
