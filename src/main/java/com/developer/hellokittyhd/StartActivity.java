package com.developer.hellokittyhd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * 启动页: one button per level. A tap opens JigSawActivity at the level's saved round.
 */
public class StartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		int[] buttons = {R.id.level1, R.id.level2, R.id.level3};
		for(int i=0;i<buttons.length;i++){
			final int level = i+1;
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					start(level);
				}

			});
		}
	}

	/**
	 * Reads the progress that JigSawActivity.saveuserdata writes; round 1 is open on a first run.
	 */
	public void start(int level){
		// The rounds are the pictures level<L>_1, level<L>_2, ... that the app ships.
		int roundcount = 0;
		while(getResources().getIdentifier(String.format("level%d_%d",level,roundcount+1),"drawable",getPackageName()) != 0){
			roundcount++;
		}

		SharedPreferences settings = getSharedPreferences("painting", MODE_PRIVATE);
		Intent activity = new Intent(this, JigSawActivity.class);
		activity.putExtra("level", level);
		activity.putExtra("roundcount", roundcount);
		activity.putExtra("curround", settings.getInt(String.format("curround%d", level), 1));
		activity.putExtra("saveround", settings.getInt(String.format("saveround%d", level), 1));
		Log.d("start",String.format("level %d of %d rounds",level,roundcount));
		startActivity(activity);
	}
}
