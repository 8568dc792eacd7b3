/*
 * Shows a confirmation screen after an invitation is accepted. The title and two message texts
 * come from intent extras: the property name, the user role, the inviter and the invitation type.
 * The invitation type picks which pair of texts is used. The continue card only closes the screen.
 * setThemeColor recolours the continue button and picks the tick image matching the current theme
 * colour. Each view is null-checked there, so it skips any view not yet looked up.
 */
package com.garvira.beanbag.app.User.View;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class InvitationAcceptedActivity extends BaseActivity {
    private CardView cv_continue;
    private ImageView imageView;
    /**
     * Kept in a field after being read from the extras in onCreate.
     */
    InvitationType invitationType;
    private TextView tv_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_accepted);
        setupActionBar();

        TextView tv_invitation_accepted = (TextView) findViewById(R.id.tv_invitation_accepted);
        tv_invitation_accepted.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_invitation_info = (TextView) findViewById(R.id.tv_invitation_info);
        tv_invitation_info.setTypeface(getBBApplication().getRobotoRegular());

        tv_continue = (TextView) findViewById(R.id.tv_continue);
        cv_continue = (CardView) findViewById(R.id.cv_continue);
        cv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only finishes the activity, returning to the screen below it.
                finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.imageView);

        Bundle extras = getIntent().getExtras();
        // Without extras, the title stays unchanged and both texts keep their layout defaults.
        if (extras != null) {
            String propertyName = "";
            if (extras.containsKey("key_property_name")) {
                propertyName = extras.getString("key_property_name");
            }
            Role role = Role.Unknown;
            if (extras.containsKey("key_gateway_user_role")) {
                // A missing key leaves Role.Unknown. getInt also falls back to Unknown's value.
                role = Role.getTypeFromValue(extras.getInt("key_gateway_user_role", Role.Unknown.getValue()));
            }
            String invitedBy = "";
            if (extras.containsKey("key_invited_by")) {
                invitedBy = extras.getString("key_invited_by");
            }

            setTitle(propertyName);

            // The extra is used as an index into InvitationType.values(). A missing key reads as 0
            // and selects the first constant. Any value must be within the number of constants, or
            // the array access throws.
            invitationType = InvitationType.values()[extras.getInt("key_gateway_user_invitation_type")];
            switch (invitationType) {
                case ChangeOwnership:
                    tv_invitation_info.setText(getString(R.string.invitation_accepted_owner_msg, propertyName));
                    tv_invitation_accepted.setText(R.string.invitation_accepted_ownership);
                    break;

                case GrantPermission:
                    tv_invitation_info.setText(getString(R.string.take_over_permission_given_msg, invitedBy));
                    tv_invitation_accepted.setText(R.string.takeover_permission_given);
                    break;

                // Any other invitation type shows the generic message, built from the property
                // name and the role's text.
                default:
                    tv_invitation_info.setText(getString(R.string.invitation_accepted_msg, propertyName, role.toString()));
                    tv_invitation_accepted.setText(R.string.invitation_accepted);
                    break;
            }
        }

        hideSoftKeypad();
    }

    @Override
    public void setThemeColor() {
        // The base class is called first. The code below adds the colours and the tick image
        // specific to this screen.
        super.setThemeColor();

        if (cv_continue != null) {
            cv_continue.setCardBackgroundColor(getThemeColor().getColor());
        }

        if (tv_continue != null) {
            tv_continue.setBackgroundColor(getThemeColor().getColor());
        }

        // Returns early only when the image is missing. The colours above have already been
        // applied.
        if (imageView == null) {
            return;
        }
        switch (getThemeColor()) {
            case Red:
                imageView.setImageResource(R.drawable.tick_in_round_red);
                break;

            case Mustard:
                imageView.setImageResource(R.drawable.tick_in_round_mustard);
                break;

            case Green:
                imageView.setImageResource(R.drawable.tick_in_round_green);
                break;

            case OceanGreen:
                imageView.setImageResource(R.drawable.tick_in_round_ocean_green);
                break;

            case SkyBlue:
                imageView.setImageResource(R.drawable.tick_in_round_sky_blue);
                break;

            case SteelBlue:
                imageView.setImageResource(R.drawable.tick_in_round_steel_blue);
                break;

            case Purple:
                imageView.setImageResource(R.drawable.tick_in_round_purple);
                break;

            // Any theme colour not listed above falls back to the orange tick image.
            default:
                imageView.setImageResource(R.drawable.tick_in_round_orange);
                break;
        }
    }
}
