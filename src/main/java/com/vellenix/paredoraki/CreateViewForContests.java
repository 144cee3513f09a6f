/*
 * Shows a list of contests for the period stored in preferences, taken from a web feed or from the
 * local database. onCreate reads the period, records the database's highest sid and calls
 * startAlgorithm. With a network, MaxDownloaderTask first reads the feed's sid and refetches the
 * full list only when that sid differs from the stored one; otherwise it reloads from the
 * database. Either path fills contestsList, which createAdapter binds to the ListView and, after a
 * full web read, writes back to the database. Tapping a row passes its link, big image, header and
 * big description to DescriptionActivity.
 */
package com.vellenix.paredoraki;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenix.paredoraki.database.Contests;
import com.vellenix.paredoraki.database.DatabaseHandler;
import com.vellenix.paredoraki.general.Attributes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CreateViewForContests extends Activity {
	LazyAdapter adapter;
	DatabaseHandler db;
	/**
	 * Rows shared by both load paths, keyed by Attributes constants; filled on the worker thread
	 * and read by createAdapter only after onPostExecute runs on the UI thread.
	 */
	ArrayList<HashMap<String, String>> contestsList=new ArrayList<HashMap<String, String>>();
	ListView list;
	SharedPreferences settings;
	MaxDownloaderTask maxtask;
	private ProgressDialog pdia;
	/**
	 * Highest sid in the local database, read once in onCreate before any download starts.
	 */
	private int MAX_SID_DATABASE=0;
	/**
	 * Sid of the last newsitem in the version reply; stays 0 if the reply has none.
	 */
	private int MAX_SID_WEB=0;
	/**
	 * True only after a full web list was read; it tells createAdapter to replace the database
	 * rows with contestsList.
	 */
	boolean fromwebloaded=false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        settings = getSharedPreferences(Attributes.ATTRIBUTES, MODE_PRIVATE);
        // Kept in the shared static so the title and the task's URLs use the same period; defaults
        // to "1" when nothing was saved.
        Attributes.ATTRIBUTES_PERIOD_TIME=settings.getString(Attributes.PERIOD, "1");
        db=new DatabaseHandler(this);
        
        if(Attributes.ATTRIBUTES_PERIOD_TIME.equalsIgnoreCase("1")) setTitle("Διαγωνισμοί που λήγουν αύριο");
        else setTitle("Λήξη διαγωνισμών σε "+Attributes.ATTRIBUTES_PERIOD_TIME +" μέρες");
        
        // Read before startAlgorithm so compareVersion has a stored value to test against.
        MAX_SID_DATABASE=db.getMaxSidForContests();

        list=(ListView)findViewById(R.id.list);
        
        startAlgorithm();

        list.setOnItemClickListener(new OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// adapter is set only in createAdapter, so taps reach rows only after the list has
        		// been bound.
        		HashMap<String, String> contest = adapter.getItemAttribute(position);
        		String url = contest.get(Attributes.LINK_URL);
        		String header= contest.get(Attributes.HEADER);
        		String imageUrl=contest.get(Attributes.IMAGE_URL_BIG);
        		String description=contest.get(Attributes.DESCRIPTION_BIG);
        		// The network is checked again at tap time because the detail screen loads from
        		// the web.
        		if(checkNetworkStatus()){
        			try{
        				Intent i = new Intent(CreateViewForContests.this, DescriptionActivity.class);
        				Bundle bundle = new Bundle();
        				bundle.putString("url", url);
        				bundle.putString("imageUrl", imageUrl);
        				bundle.putString("header", header);
        				bundle.putString("description", description);
        				i.putExtras(bundle);
        				startActivity(i);
        			}
        			catch(Exception e){
        				makeText("Δεν είναι σωστή διεύθυνση");
        			}
        		}else{
        			makeText("Δεν υπάρχει διαθέσιμο δίκτυο");
        		}
        	}
        });
    }
	
	@Override 
    protected void onPause() { 
        super.onPause(); 
    }
	
	@Override 
    protected void onResume() { 
        super.onResume(); 
    }
	
	@Override 
    protected void onDestroy() {
        super.onDestroy(); 
        db.close();
    }
	
	@Override 
	protected void onStop() { 
	    super.onStop(); 
	    db.close(); 
	}  
	
	/**
	 * Shows a long toast, centered vertically, that uses the custom toast layout with the
	 * notification icon and the given text.
	 */
	private void makeText(String texting){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.notification_icon);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(texting);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	private void startAlgorithm(){
		Vector<NameValuePair> vars = new Vector<NameValuePair>();
        
        vars.add(new BasicNameValuePair("period", Attributes.ATTRIBUTES_PERIOD_TIME));//days
        vars.add(new BasicNameValuePair("max", "1"));
        
        // For a period of 3 the query becomes period=3&max=1; the max pair asks for the short
        // reply that getVersionWeb scans for a sid.
        final String pathtoxml = "https://contests.example/admin/fetch-news.php?"+URLEncodedUtils.format(vars, null);
        
        // Offline, only the cached rows are shown; an empty cache gives a no-data message instead
        // of an empty list.
        if(checkNetworkStatus()){
        	maxtask = new MaxDownloaderTask();
			maxtask.execute(pathtoxml) ;
		}else{
			boolean exist=loadToList();
			if(exist) createAdapter();
			else makeText("Δεν υπάρχουν διαθέσιμα δεδομένα");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back with repeat count 0 closes the database, cancels a running download and finishes,
	    // consuming the key; repeats fall through to super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if(db!=null) db.close();
	    	if(maxtask != null) maxtask.cancel(true);
        	finish();
        	return true;
	    } else if (keyCode == KeyEvent.KEYCODE_HOME){
	    	db.close();
	    }
	    return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Rebuilds a Contests object from each map. With fromwebloaded, the first row triggers
	 * deleteContests and every row is then added back, so an empty list leaves the database
	 * untouched.
	 */
	private void createAdapter(){
		int size = contestsList.size();
		for(int i=0; i<size;i++) {
			HashMap<String, String> myHash=contestsList.get(i);
			Contests myContest=new Contests();
			myContest.setDate(myHash.get(Attributes.EXPIRES));
			myContest.setDescription(myHash.get(Attributes.DESCRIPTION));
			myContest.setHeader(myHash.get(Attributes.HEADER));
			myContest.setImageUrl(myHash.get(Attributes.IMAGE_URL));
			myContest.setLinkUrl(myHash.get(Attributes.LINK_URL));
			// Integer.valueOf expects a numeric sid in every row.
			myContest.setSid(Integer.valueOf(myHash.get(Attributes.SID)));
			myContest.setDecription_big(myHash.get(Attributes.DESCRIPTION_BIG));
			myContest.setImageUrl_big(myHash.get(Attributes.IMAGE_URL_BIG));
			
			if(fromwebloaded){
				//check to delete for gone contests
				if(i==0) db.deleteContests();
				db.addContest(myContest);
			}
        }
		if(size==0) makeText("Δεν υπάρχουν διαθέσιμα νέα");
		adapter=new LazyAdapter(this, contestsList); 
        list.setAdapter(adapter);
	}
	
	/**
	 * Appends the database rows to contestsList without clearing it first, and returns whether any
	 * rows existed.
	 */
	private boolean loadToList(){
		List<Contests> myList= db.getAllContests();
		int size = myList.size();
		for(int i=0; i<size;i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(Attributes.SID, String.valueOf(myList.get(i).getSid()));
			map.put(Attributes.HEADER, myList.get(i).getHeader());
			map.put(Attributes.DESCRIPTION, myList.get(i).getDescription());
			map.put(Attributes.IMAGE_URL, myList.get(i).getImageUrl());
			map.put(Attributes.LINK_URL, myList.get(i).getLinkUrl());
			map.put(Attributes.EXPIRES, myList.get(i).getDate());
			map.put(Attributes.IMAGE_URL_BIG, myList.get(i).getImageUrl_big());
			map.put(Attributes.DESCRIPTION_BIG, myList.get(i).getDecription_big());
			contestsList.add(map);
		}
		return size>0;
	}
	
	/**
	 * Runs the check-then-fetch on a worker thread. onPreExecute shows a blocking progress dialog,
	 * and onPostExecute dismisses it and binds whatever contestsList holds by then.
	 */
	class MaxDownloaderTask extends AsyncTask<Object, String, Boolean> {
		private static final String DEBUG_TAG = "ScoreDownloaderTask" ;

		@Override
		protected void onCancelled() {
			Log.i(DEBUG_TAG, "onCancelled") ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(DEBUG_TAG, "onPostExecute") ;
			// pdia was set in onPreExecute, which runs on the UI thread before doInBackground.
			pdia.dismiss();
			createAdapter();
		}
		
		@Override
		protected void onPreExecute() {
			pdia = ProgressDialog.show(CreateViewForContests.this,"", "Παρακαλώ περιμένετε", false);
	    }

	    /**
	     * publishProgress calls from both parsers arrive here and have no visible effect.
	     */
	    @Override
	    protected void onProgressUpdate(String... values) {
	    }

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean result = false;
			String pathtoxml=(String) params[0];

			URL xmlUrl;
			XmlPullParser parser = null;
			InputStream stream = null;
			try {
				xmlUrl = new URL(pathtoxml);

				parser = XmlPullParserFactory.newInstance().newPullParser();

				// An open or parse error nulls the parser, so the comparison step is skipped;
				// contestsList then stays empty and a no-news message follows.
				parser.setInput(stream = xmlUrl.openStream(), null);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				parser = null;
			} catch (IOException e) {
				parser = null;
				e.printStackTrace();
			}

			if (parser != null) {
				try {
					getVersionWeb(parser);
					
					// Equal sids mean the cache is current, so rows come from the database. For
					// example, a stored max of 42 and a feed sid of 42 reload the cache, while 43
					// triggers the full fetch without the max pair.
					if(!compareVersion()){
						Vector<NameValuePair> vars = new Vector<NameValuePair>();
					    vars.add(new BasicNameValuePair("period", Attributes.ATTRIBUTES_PERIOD_TIME));
						final String urlnew = "https://contests.example/admin/fetch-news.php?"+URLEncodedUtils.format(vars, null);						
						// Set only when the whole list was read, so a cut-off reply leaves the
						// database as it was.
						fromwebloaded=createXmlForData(urlnew);
					}else{
						fromwebloaded=false;
						loadToList();
					}
					
				} catch (XmlPullParserException e) {
					Log.e(DEBUG_TAG, "Pull Parser failure", e);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(DEBUG_TAG, "IO Exception parsing XML", e);
					e.printStackTrace();
				}
			}
			// Closes the version stream after parsing; the second stream is closed in
			// createXmlForData's finally block.
			if (stream != null) try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
			return result;
		}
		
		/**
		 * Returns true only if getDataFromWeb reached the end of the document; a parse or IO
		 * exception returns false after the stream is closed.
		 */
		private boolean createXmlForData(String url){
			URL xmlUrl;
			XmlPullParser parser = null;
			InputStream stream = null;
			try {
				xmlUrl = new URL(url);
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(stream = xmlUrl.openStream(), null);
				getDataFromWeb(parser);
				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			return false;
		}
		
		/**
		 * Plain equality, so a feed sid lower than the stored one also counts as a change.
		 */
		private boolean compareVersion(){
			if(MAX_SID_DATABASE==MAX_SID_WEB) return true;
			else 						return false;
		}
		
		/**
		 * Walks every event until END_DOCUMENT, so MAX_SID_WEB ends as the sid of the last
		 * newsitem, not the largest one; the starting value -1 makes the first pass only advance
		 * the parser.
		 */
		private void getVersionWeb(XmlPullParser news) throws XmlPullParserException,IOException {
			int eventType = -1;
			int i=0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (news.getName().equals("newsitem")) {
						i++;
						String sid = news.getAttributeValue(null, "sid");
						MAX_SID_WEB=Integer.valueOf(sid);
						publishProgress(sid, String.valueOf(i));
					}
				}
				eventType = news.next();
			}
		}

		/**
		 * Turns each newsitem into one map of its attributes, read with the same Attributes keys
		 * used elsewhere; missing attributes come back from the parser as null.
		 */
		private void getDataFromWeb(XmlPullParser news) throws XmlPullParserException,IOException {
			boolean bFoundContests = false;
			int eventType = -1;
			int i=0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (news.getName().equals("newsitem")) {
						bFoundContests = true;
						i++;
						String sid = news.getAttributeValue(null, Attributes.SID);
						String header = news.getAttributeValue(null, Attributes.HEADER);
						String desc = news.getAttributeValue(null, Attributes.DESCRIPTION);
						String image_url = news.getAttributeValue(null, Attributes.IMAGE_URL);
						String link_url  = news.getAttributeValue(null, Attributes.LINK_URL);
						String expires  = news.getAttributeValue(null, Attributes.EXPIRES);
						String descbig  = news.getAttributeValue(null, Attributes.DESCRIPTION_BIG);
						String image_url_big  = news.getAttributeValue(null, Attributes.IMAGE_URL_BIG);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(Attributes.SID, sid);
						map.put(Attributes.HEADER, header);
						map.put(Attributes.DESCRIPTION, desc);
						map.put(Attributes.DESCRIPTION_BIG, descbig);
						map.put(Attributes.IMAGE_URL_BIG, image_url_big);
						map.put(Attributes.IMAGE_URL, image_url);
						map.put(Attributes.LINK_URL, link_url);
						map.put(Attributes.EXPIRES, expires);
						
						// Rows are appended as they are parsed, so an exception partway through
						// leaves the earlier rows in contestsList while fromwebloaded becomes
						// false.
						contestsList.add(map);
						publishProgress(sid, String.valueOf(i));
					}
				}
				eventType = news.next();
			}
			// An empty progress call marks a feed with no newsitem; onProgressUpdate ignores it.
			if (!bFoundContests) {
				publishProgress();
			}
		}
	}
	
	
	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean checkNetworkStatus() {
	    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
	                                           Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    boolean check=false;
	    if (ni != null && ni.isConnected())
	            check=true;
	    return check;
	}
}
