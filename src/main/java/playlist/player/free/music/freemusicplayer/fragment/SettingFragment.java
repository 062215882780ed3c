/*
 * Shows the settings screen. It has three rows that share one click handler: share the app, email
 * support, and open the privacy policy screen. A static method formats sleep timer updates from an
 * intent into a minutes-and-seconds label on a shared text view.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class SettingFragment extends Fragment implements
        View.OnClickListener {

    // -------------------------------------------------------------------------------------------
    private static TextView sleepTextView = null;

    private void shareApp() {
        final String appPackageName = getActivity().getPackageName();

        // The shared link is built from this app's package name, so it always points to the
        // installed app's store listing.
        final String text = "https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en";

        Intent share = new Intent();
        share.setAction( Intent.ACTION_SEND );
        share.putExtra( Intent.EXTRA_SUBJECT, getResources().getString( R.string.app_name ) );
        share.putExtra( Intent.EXTRA_TEXT, text );
        share.setType( "text/plain" );
        // The system chooses which app receives the plain-text share.
        startActivity( share );
    }
    // ---------------------------------------------------------------------------------------
    private void sendSupportEmail() {

        String[] address_array = {"support@mail.example"};

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, address_array );
        // Targets one specific mail app's compose screen by component name, instead of letting the
        // system offer a chooser.
        emailIntent.setClassName( "com.google.android.gm",
                "com.google.android.gm.ComposeActivityGmail" );
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString( R.string.app_name ) + " - Support" );
        emailIntent.putExtra( Intent.EXTRA_TEXT, "" );
        emailIntent.setType("message/rfc822");

        // If that component is not installed, the exception is caught and the tap has no visible
        // effect.
        try
        {
            startActivity(emailIntent);
        }
        catch (ActivityNotFoundException ex)
        {
        }
    }

    // -------------------------------------------------------------------------------------------
    private void loadSettings(View rootView){

        MainActivity.setMenuVisible( true );
        MediaLibrary.updateScreenViewCount( true );

        getActivity().getSharedPreferences( "MP3PlayerPrefsFile", Context.MODE_PRIVATE );

        MainActivity.setTitleText( getActivity().getResources().getString( R.string.setting ) );



        LinearLayout share_linearlayout = (LinearLayout)rootView.findViewById(R.id.share_linearlayout);
        // All three rows send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        share_linearlayout.setOnClickListener(this);

        LinearLayout support_linearlayout = (LinearLayout)rootView.findViewById(R.id.support_linearlayout);
        support_linearlayout.setOnClickListener(this);


        LinearLayout policy_linearlayout = (LinearLayout)rootView.findViewById(R.id.policy_linearlayout);
        policy_linearlayout.setOnClickListener(this);

    }


    // ---------------------------------------------------------------------------------------
    public static void updateSleepTimerText( Intent intent )
    {
        // Reads "countdown" in milliseconds, and a "message" of "1" means the timer is off. Nothing
        // is shown while no sleep text view has been assigned.
        if( intent.getExtras() != null && sleepTextView != null )
        {
            // A missing countdown value counts as zero and is shown as "00 : 00".
            long countTime = intent.getLongExtra( "countdown", 0 );

            if( intent.getStringExtra( "message" ).equals( "1" ) )
            {
                sleepTextView.setText( "Sleep\nOff");
            }
            else
            {


                // Whole minutes, then the seconds left after them. For example, 125000 ms gives 2
                // minutes and 125 − 120 = 5 seconds, shown as "02 : 05".
                String timerTime = String.format( "%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes( countTime ),
                        TimeUnit.MILLISECONDS.toSeconds( countTime ) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( countTime )));




                sleepTextView.setText( "Sleep\n" + timerTime );
            }

        }
    }
   // ---------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);


        loadSettings(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other id fall through the switch and do nothing.
        switch (v.getId()){

            case R.id.share_linearlayout:
                shareApp();
                break;

            case R.id.support_linearlayout:
                sendSupportEmail();
                break;


            case R.id.policy_linearlayout:
                PrivacyFragment privacyFragment =  new PrivacyFragment();
                ((MainActivity) getActivity()).showFragment(privacyFragment, true, "PrivacyFragment");
                break;

        }
    }
}
