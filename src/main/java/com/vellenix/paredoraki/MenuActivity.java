/*
 * Shows the main menu, whose four image buttons open the contest list, a period dialog, help and
 * about. The period is kept as a day-count string under Attributes.PERIOD. onCreate reads it and
 * maps it to a dialog row with getPositionOfTable. Row taps update the pending choice, and OK
 * saves that choice and clears the stored contests.
 */
package com.vellenix.paredoraki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.vellenix.paredoraki.database.DatabaseHandler;
import com.vellenix.paredoraki.general.AboutActivity;
import com.vellenix.paredoraki.general.Attributes;
import com.vellenix.paredoraki.general.Help;

public class MenuActivity extends Activity {
    /**
     * Editor kept from onCreate so the dialog's OK handler can write the period.
     */
    SharedPreferences.Editor editor;
    /**
     * Row checked when the dialog opens; each tap updates it, so reopening shows the last tapped
     * row even after Cancel.
     */
    private int valueInDialog;
    /**
     * These are parallel to days: label i describes days[i] days. Both arrays must keep the same
     * length and order.
     */
    String[] itemsDays = { "αύριο", "3 μέρες", "5 μέρες ","8 μέρες"};
    int[] days = {1,3,5,8};
    int days_selected=0;
    /**
     * The initial 10 is replaced in onCreate by the stored period before any use.
     */
    private int daysTocheck=10;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		
		SharedPreferences settings = getSharedPreferences(Attributes.ATTRIBUTES, MODE_PRIVATE);
		editor = settings.edit();
		// The default "1" matches days[0]; a stored "5" gives 5, which getPositionOfTable maps to
		// row 2.
		daysTocheck =Integer.valueOf(settings.getString(Attributes.PERIOD, "1"));
		System.out.println("daysTocheck"+daysTocheck);
		// Gives -1 when the stored value is not in days, and the dialog then opens with nothing
		// checked.
		valueInDialog=getPositionOfTable(daysTocheck);
		System.out.println("valueInDialog"+valueInDialog);
		
		ImageButton imageButtonCategory = (ImageButton) findViewById(R.id.imagecategory);
		imageButtonCategory.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MenuActivity.this, CreateViewForContests.class));
			}
		});
		
		ImageButton imageButtonSettings = (ImageButton) findViewById(R.id.imagesettings);
		imageButtonSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				AlertDialog.Builder ab=new AlertDialog.Builder(MenuActivity.this);
				ab.setTitle("Ημέρομηνία λήξης διαγωνισμών");
				ab.setSingleChoiceItems(itemsDays, valueInDialog,
						new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						// Because days holds distinct values, the lookup gives back whichButton
						// itself; tapping the third row sets valueInDialog to 2 and daysTocheck to
						// 5.
						days_selected=whichButton;
						valueInDialog=getPositionOfTable(days[days_selected]);
						daysTocheck=days[days_selected];
					}
				}).setPositiveButton("ΟΚ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						// the choice shown preselected in the dialog
						editor.putString(Attributes.PERIOD, String.valueOf(daysTocheck));
						editor.commit();
						// Runs on every OK, even when the period is unchanged; the handler is
						// opened and closed just for this call.
						DatabaseHandler db=new DatabaseHandler(MenuActivity.this);
        				db.deleteContests();
        				db.close();
					}
				}).setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						System.out.println("cancel");
					}
				});
			
				ab.show();
			}
		});
		
		ImageButton imageButtonHelp = (ImageButton) findViewById(R.id.imagehelp);
		imageButtonHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MenuActivity.this, Help.class));
			}
		});
		
		ImageButton imageButtonAbout = (ImageButton) findViewById(R.id.imageabout);
		imageButtonAbout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MenuActivity.this, AboutActivity.class));
			}
		});
	}
	
	/**
	 * Linear search returning the index of the value in days, or -1 if it is absent.
	 */
	private int getPositionOfTable(int daysTocheck){
     		for(int i=0;i<days.length;i++){
			if(days[i]==daysTocheck)return i;
		}
       return -1;
     }
}
