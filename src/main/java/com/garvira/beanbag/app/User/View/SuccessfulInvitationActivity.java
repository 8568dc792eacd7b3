/*
 * Confirms that an invitation or ownership request was sent, choosing its title and texts from the
 * launching intent's extras. With key_gateway_user_email it shows that email, and it also switches
 * to the ownership-transfer title when key_ownership_transfer is present. With
 * key_gateway_take_ownership_request instead, it shows the take-over texts and blanks the email
 * and info lines. The done button only finishes the activity, and setThemeColor tints that button
 * and picks a tick image matching the theme colour.
 */
package com.garvira.beanbag.app.User.View;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class SuccessfulInvitationActivity extends BaseActivity {


    private TextView btnDone,tv_user_email;

    private ImageView imageView;
    private InvitationType invitationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_invitation);
        imageView = (ImageView) findViewById(R.id.imageView);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(getBBApplication().getRobotoRegular());
        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setTypeface(getBBApplication().getRobotoRegular());
        btnDone = (TextView)findViewById(R.id.tv_done);
        btnDone.setTypeface(getBBApplication().getRobotoBold());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuccessfulInvitationActivity.this.finish();
            }
        });

        // show the email of the invited user
        tv_user_email = (TextView) findViewById(R.id.tv_user_email);
        tv_user_email.setTypeface(getBBApplication().getRobotoMedium());
        Bundle b = getIntent().getExtras();
        if(b != null) {

            // The email key is checked first, so when both keys are present the take-ownership
            // texts are never applied.
            if (b.containsKey("key_gateway_user_email")) {
                tv_user_email.setText(b.getString("key_gateway_user_email"));
                if (b.containsKey("key_ownership_transfer")) {
                    setTitle(R.string.title_transfer_ownership);
                    tv_title.setText(R.string.ownership_invitation_sent);
                }
            } else if (b.containsKey("key_gateway_take_ownership_request")) {

                setTitle(R.string.take_over_ownership_title);
                // The regular font replaces the medium one set above, since this line is blanked
                // rather than showing an email.
                tv_user_email.setTypeface(getBBApplication().getRobotoRegular());
                tv_title.setText(R.string.take_over_request_sent_title);
                tv_user_email.setText("");
                tv_info.setText("");
            }
        }

        //To hide the soft keyboard when activity loads
        hideSoftKeypad();

    }


    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // Both views are null until onCreate has looked them up, so each is checked before use;
        // without the image there is nothing else to update.
        if(btnDone != null){ btnDone.setBackgroundColor(getThemeColor().getColor()); }
        if(imageView == null)
            return;
        int drawableId;
        // Each named theme colour maps to a tick image of the same colour.
        switch (getThemeColor()) {
            case Red:
                drawableId = R.drawable.tick_in_round_red;
                break;
            case SkyBlue:
                drawableId = R.drawable.tick_in_round_sky_blue;
                break;
            case Green:
                drawableId = R.drawable.tick_in_round_green;
                break;
            case Mustard:
                drawableId = R.drawable.tick_in_round_mustard;
                break;
            case OceanGreen:
                drawableId = R.drawable.tick_in_round_ocean_green;
                break;
            case Purple:
                drawableId = R.drawable.tick_in_round_purple;
                break;
            case SteelBlue:
                drawableId = R.drawable.tick_in_round_steel_blue;
                break;
            // Any other theme colour falls back to the orange tick.
            default:
                drawableId = R.drawable.tick_in_round_orange;
        }
        if (drawableId >= 0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(drawableId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

}
