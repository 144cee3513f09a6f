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

/**
 * Start menu. The settings dialog stores the expiry period in days under Attributes.PERIOD and
 * clears cached contests.
 */
public class MenuActivity extends Activity {
    SharedPreferences.Editor editor;
    private int valueInDialog;
    /**
     * These are parallel to hours: label i describes hours[i] days. Both arrays must keep the same
     * length and order.
     */
    String[] itemsHours = { "αύριο", "3 μέρες", "5 μέρες ","8 μέρες"};
    int[] hours = {1,3,5,8};
    int hours_selected=0;
    private int hoursTocheck=10;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		
		SharedPreferences settings = getSharedPreferences("attributes", MODE_PRIVATE);
		editor = settings.edit();
		// The stored value must parse as an integer. If it is absent, it defaults to "1".
		hoursTocheck =Integer.valueOf(settings.getString(Attributes.PERIOD, "1"));
		System.out.println("hoursTocheck"+hoursTocheck);
		// Gives -1 when the stored value is not in hours, and the dialog then opens with nothing
		// checked.
		valueInDialog=getPositionOfTable(hoursTocheck);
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
				ab.setSingleChoiceItems(itemsHours, valueInDialog,
						new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						hours_selected=whichButton;
						// Tapping a choice updates the fields before OK. Cancel leaves the
						// preference unchanged, but the next dialog opens on the last tapped
						// choice.
						valueInDialog=getPositionOfTable(hours[hours_selected]);
						hoursTocheck=hours[hours_selected];
					}
				}).setPositiveButton("ΟΚ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						// the choice shown preselected in the dialog
						editor.putString(Attributes.PERIOD, String.valueOf(hoursTocheck));
						editor.commit();
						// Clears cached contests fetched for the previous period, so they are not
						// shown as the new period's list.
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
	 * Linear search returning the index of the value in hours, or -1 if it is absent.
	 */
	private int getPositionOfTable(int hoursTocheck){
     		for(int i=0;i<hours.length;i++){
			if(hours[i]==hoursTocheck)return i;
		}
       return -1;
     }
}
