/*
 * Runs one jigsaw round. A drawable chosen by level and round number is cut into a square grid of
 * shuffled tiles, and the player drags tiles onto each other to swap them while a one-second timer
 * counts elapsed time. RamdowList maps each grid slot to the tile id shown there. Each swap,
 * whether by drag or by the help button, updates that list, and checkinfo then tests whether every
 * slot holds its own index. The isgoing flag gates touches while overlays or help animations are
 * up. Progress per level goes to shared preferences, and the prev, next, round-list and win paths
 * stop the running timer before GetImage rebuilds the board.
 */
package com.developer.hellokittyhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JigSawActivity extends Activity {
	
	/**
	 * Banner view created, placed and loaded in readmob.
	 */
	private AdView adView;
	
	/**
	 * Slot-to-tile map: the value at index i is the id of the tile drawn in grid slot i. Tile ids
	 * equal the slot each piece was cut from, so the puzzle is solved exactly when get(i) == i for
	 * every i. GetImage replaces the list with a fresh permutation for each round.
	 */
	ArrayList<Integer> RamdowList;
    
	/**
	 * The timer's task runs on a background thread, so it only posts a message. The handler runs
	 * on the main thread, adds msg.what to timecount and redraws the clock.
	 */
	Timer timer;
    TimerTask task;
    Handler handler;
    
    /**
     * 1-based, and used directly in the drawable name. next() only advances while it is below
     * savecount.
     */
    int curimageindex;//当前是第几轮游戏
    int savecount; //已保存的最大游戏轮数
    int level;  // 具体游戏级别
    int roundcount;// 当前具体级别游戏的总数
    int helpcount; //提示次数
    /**
     * 1 lets tile drags, help and review work. It is set to 0 after a win, while the review
     * overlay is shown and while help animations run.
     */
    int isgoing;  //游戏进行中的状态
    int timecount; //游戏计时器的初始变量
    int stepcount = 0; //游戏的步骤计数器
    
    /**
     * Reset to 3 by GetImage and decremented by reviewimage, so the limit applies per round.
     */
    int reviewimagecount; //查看大图的次数
    
    /**
     * Pixel size of one on-screen grid cell. Both values come from the screen width, so cells are
     * square.
     */
    int anyonelayout_w;
    int anyonelayout_h;
    
    /**
     * Set in help() and read in its animation listeners, so the two moving tiles and their
     * starting layout params outlive the method call.
     */
    ImageView targetimage;
    ImageView changeimage;
    
    RelativeLayout.LayoutParams targetpara;
    RelativeLayout.LayoutParams changepara;
    
    /**
     * Filled once in onCreate from the default display; of these, only widthPixels sizes the
     * board.
     */
    int widthPixels;  //屏幕宽度
    int heightPixels; //屏幕高度
    int densityDpi; //DPI 
    
    /**
     * Fetched only when a round is won in checkinfo and null before that, which is why winer's
     * touch handler and onStop check it.
     */
    Vibrator vibrator;  //震动
    
    /**
     * Reads the round setup from the launching intent, builds the first board, then wires the
     * return, next, help, round-list, previous and review buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //读广告
        readmob();
        
        //接收ROUND定义
        Intent intent = this.getIntent();
        // The intent must carry level, roundcount, curround and saveround as int extras.
        level = intent.getExtras().getInt("level");
        roundcount = intent.getExtras().getInt("roundcount");
        curimageindex = intent.getExtras().getInt("curround");
        savecount = intent.getExtras().getInt("saveround");
        
        //适应小屏
        final LinearLayout spaceitem = (LinearLayout)this.findViewById(R.id.exspace);
        ViewTreeObserver spaceobserver  = spaceitem.getViewTreeObserver(); 
        // A global layout callback fires on every layout pass. The isFirst flag makes the body run
        // only on the first pass, so the cover image is added at most once.
        spaceobserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
						boolean isFirst = true;
						public void onGlobalLayout() { 
			                   if(isFirst){ 
			                      isFirst = false;  			                 
			                      
			                      Log.i("DEV","Global W:"+spaceitem.getMeasuredWidth()+"  H:"+spaceitem.getMeasuredHeight());
			                      
			                      // The cover image is added only when the spacer measured taller
			                      // than 80 pixels, which leaves smaller screens without it.
			                      if(spaceitem.getMeasuredHeight() > 80){
				                      //添加图片
				                      ImageView image = new ImageView(JigSawActivity.this);  
				                      image.setImageResource( R.drawable.topcover );
				                      
				                      LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
	                    			  LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
	                    			  spaceitem.addView(image,para);
		                      }
			                } 
        } }); 
        
        
        //时间用
        handler = new Handler(){
        	@Override  
            public void handleMessage(Message msg) {  
                // Each message from the timer task carries what = 1, so every tick adds one second
                // before the text is redrawn as hh:mm:ss.
                timecount += msg.what;
                
                TextView time = (TextView)findViewById(R.id.time);        
                time.setText(oprationtime(timecount));

                super.handleMessage(msg);  
            }  
        };
        
        //获取屏幕宽度等数据用于显示
        DisplayMetrics dm = new DisplayMetrics();
        // Only widthPixels is used later, where GetImage derives the cell size from it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        densityDpi = dm.densityDpi;
        
        Log.v("w",String.valueOf(widthPixels));
        Log.v("h",String.valueOf(heightPixels));
        
        
        RamdowList = new ArrayList<Integer>();
        
        //运用上述程序
        String file = String.format("level%d_%s",level,curimageindex);
        // The level picks the grid size: 1 gives 3×3, 2 gives 4×4 and 3 gives 5×5, and any other
        // level adds no tiles. The file name joins level and round, e.g. level 2 round 7 gives
        // "level2_7".
        switch(level){
        case 1:
        	GetImage(3,3,file);
        	break;
        case 2:
        	GetImage(4,4,file);
        	break;
        case 3:
        	GetImage(5,5,file);
        	break;
        }
        
        //返回主页按钮
        ImageButton returnbut = (ImageButton)findViewById(R.id.button_return);
        // The tick task and timer are cancelled before finish so no further tick messages reach
        // the handler.
        returnbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(task != null){
					task.cancel();
					task = null;
				}
				if( timer != null){
					timer.cancel();
					timer = null;
				}
				finish();
				
			}
        	
        });  
        
        //下一个按钮
        ImageButton nextbut = (ImageButton)findViewById(R.id.nextbut);
        nextbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				next();
			}
        	
        });  
       
        
        //提示按钮
        ImageButton helpbut = (ImageButton)findViewById(R.id.helpbut);
        helpbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				help();
			}
        	
        });  
        
        
        //回数按钮
        ImageButton listround = (ImageButton)findViewById(R.id.listround);
        listround.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Opens the round chooser with the current round, count, level and unlocked round.
				// The chosen round comes back as the result code in onActivityResult.
				Intent activity = new Intent(JigSawActivity.this, choose.class);
				Bundle bundle = new Bundle();
				bundle.putInt("imagecount", roundcount);
				Log.d("curimageindex",String.valueOf(curimageindex));
				bundle.putInt("curimageindex", curimageindex);
				bundle.putInt("curlevel", level);
				bundle.putInt("saveindex", savecount);
				activity.putExtras(bundle);  
				startActivityForResult(activity,100);
			}
        	
        });  
        
        //上一个按钮
        ImageButton prevbut = (ImageButton)findViewById(R.id.prevbut);
        prevbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				prev();
				
			}
        	
        });  
        
      //浏览按钮
        ImageButton showbut = (ImageButton)findViewById(R.id.review);
        showbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				reviewimage(curimageindex);
			}
        	
        });  
        
    }
	
	//-----------------------------------------------------下面是基础处理-----------------------
	
	/**
	 * 随机数产生器
	 * @return
	 */
	public ArrayList<Integer> GetRandom(int length){
		// Builds a random permutation of 0..length-1 by repeatedly drawing a random element of the
		// shrinking pool. For example, with length 3 the pool [0,1,2] might yield 1, then 2 from
		// [0,2], then 0, giving [1,2,0]. A length of 0 returns an empty list.
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i =0;i<length;i++)
		{
			list.add(i);
		}
		
		int curlength;
		int curvalue;
		ArrayList<Integer> randowlist = new ArrayList<Integer>();
		
		while(list.size()>0){
			curlength = list.size();
			// Math.random() is below 1, so the index always falls in 0..curlength-1.
			curvalue = list.get((int)(Math.random()*curlength));
			randowlist.add(curvalue);
			// The Integer cast selects remove(Object), which deletes the drawn value. A plain int
			// would call remove(int) and delete by position instead.
			list.remove((Integer)curvalue);
		}
		return randowlist;
		
	}
	
	/**
     * 生成拼图
     * @param row 行数
     * @param col 列数
     * @param file 图片名称
     */
    public void GetImage(int row,int col,String file)
    {
    	// Starts a fresh round by resetting counters, the clock text and the help icon, then
    	// starting a new timer and replacing all tiles. The timer and task fields are overwritten
    	// here, so callers cancel the previous ones first.
    	stepcount = 0; //每一个拼图，步骤计数器要清零
    	
    	isgoing = 1; //开始标记
    	helpcount = 3; //提示次数
    	timecount = 0;//计时
    	reviewimagecount = 3;
    	
    	//显示时间
        TextView time = (TextView)findViewById(R.id.time);        
        time.setText(oprationtime(timecount));
        //显示回数
        TextView roundtxt = (TextView)findViewById(R.id.round);
        Log.v("indeximage",String.valueOf(curimageindex));
        // Shows the round as current/total, e.g. "3/12".
        roundtxt.setText(String.format("%d/%d",curimageindex,roundcount));
        
    	//计时器
        timer = new Timer();   
        
        //初始化helpbut
        ImageButton helpbut = (ImageButton)findViewById(R.id.helpbut);
        // The help icon resource is named after the hints left, from help3 down to help0.
        int imageid = getResources().getIdentifier(String.format("help%d",helpcount),"drawable",getPackageName());
        helpbut.setBackgroundDrawable(getResources().getDrawable(imageid));      
        
        //构造任务
        task = new TimerTask() {   
	          public void run() {           	  
	              Message message = new Message();   
	              message.what = 1;   
	              handler.sendMessage(message);   
	          }   
        };   
    
        // 定时启动
        timer.schedule(task, 1000, 1000);     
        
    	//打乱显示
        RamdowList = GetRandom(row*col);
        
    	// The drawable is resolved by name from the file string built by the caller.
    	int ID = this.getResources().getIdentifier(file,"drawable",this.getPackageName());

//---------------------------------------------------------------------------------------------------------------------------
    	//将picture转成bitmpa
    	Bitmap bm=BitmapFactory.decodeResource(this.getResources(), ID);
    	// The source bitmap is decoded once here and every tile is cropped from it.
    	int image_w = bm.getWidth();
    	int image_h = bm.getHeight();
    	
    	
    	//计算每个小图应该命令的宽高值
        int anyone_w = image_w/col;
        int anyone_h = image_h/row;   
    	
        //计算每个小图在虚拟容器里面的的大小
        anyonelayout_w = widthPixels/col;
        anyonelayout_h = widthPixels/row;  //此处是方形的分割
        
        //清除上一轮图片
    	RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
    	// Removes the previous round's tiles and any overlay still attached, so child indices and
    	// ids only refer to the new tiles.
    	imagelist.removeAllViews();
    	
    	//循环生产并添加小图
    	for(int i=0;i<row*col;i++)
    	{
    		//设置小图的位置
    		int layout_x = (i%col)*anyonelayout_w;
    		int layout_y = (i/col)*anyonelayout_h;
    		
    		//小图绑定在容器上的屏幕位置
    		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		// Tiles in the first column or row are pinned to the parent edge by a rule, and the
    		// others by margins. Drag code only moves margins, which are 0 for pinned tiles.
    		if(layout_x == 0){
    			para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		}else{
    			para.leftMargin = layout_x;
    		}
    		if(layout_y == 0){
    			para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		}else{
    			para.topMargin = layout_y;
    		}
    		
    		// 容器的固定高宽值
    		para.height = anyonelayout_h;
    		para.width = anyonelayout_w;
            
    		//切图代码
    		int index = RamdowList.get(i);
    		
    		int x = (index % col) * anyone_w;
    		int y = (index /col) * anyone_h;
    			    		    			
    		//生成新图片
    		Bitmap litterimage = Bitmap.createBitmap(bm, x, y, anyone_w, anyone_h);
    		
    		//设置ImageView 的背景图为此切割过的图片即可
    		ImageView imgobj = new ImageView(this);
    		imgobj.setImageBitmap(litterimage);
    		// The view id is the piece's original slot. That ties the view to its value in
    		// RamdowList and to what GetImageID returns.
    		imgobj.setId(index);
    		
    		//setOntouchListener
    		
    		imgobj.setOnTouchListener(new View.OnTouchListener(){
    			// Per-tile touch state recorded on ACTION_DOWN and read on ACTION_UP to either
    			// restore or swap the tile.
    			float start_x; 
                float start_y; 
                
                int initimageid;
                int initleft;
                int inittop;
                
                RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
                
                /**
                 * 通过坐标获得相应的imageID
                 * 注 进行边界处理 
                 * @param x
                 * @param y
                 * @return -1：无效的ID
                 */
                public int GetImageID(float x,float y){
                	// Clamps the point into the board, then returns the id of the first child
                	// whose bounds contain it, or -1 if none does. The dragged tile was moved to
                	// the end of the child list by bringToFront, so a tile lying under the drop
                	// point is found before the dragged one.
                	if(y < 0){  //上边界容错处理
                		y = 0;
                	}
                	if(y>imagelist.getHeight()){ //下边界容错处理
                		y = imagelist.getHeight();
                	}
                	
                	if(x < 0){  //左边界容错处理
                		x = 0;
                	}
                	if(x>imagelist.getWidth()){ //右边界容错处理
                		x = imagelist.getWidth();
                	}
                	
                	Log.d("index-gettop",String.valueOf(imagelist.getTop()));
                	Log.d("index-top",String.valueOf(y));
                	
                	int ID = -1;  //-1  代过一个 无效的
                	
            		ImageView obj; 
            		RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
            		for(int i =0;i<imagelist.getChildCount();i++){
            			obj = (ImageView)imagelist.getChildAt(i);
            			
            			// Bounds are inclusive on both edges, so a point on a border shared by two
            			// tiles matches the one earlier in the child list.
            			if(obj.getLeft() <= x && x <= (obj.getLeft()+ obj.getWidth()) && obj.getTop() <= y && y <= (obj.getTop()+obj.getHeight())){
            				ID = obj.getId();
            				break;
            			}
            		}
                	return ID;
                	
                }
    			public boolean onTouch(View v, MotionEvent e) { 
    			   //获得个小图对应在背景图中的位置（值）中的位置 
    			   if(isgoing == 0){
    				   return true;
    			   }  	
                   int curimageid; 
                   //获得被点击的小图在容器中的ID值 （切片程序时，ID值没有存储，但固定ID值 ）
                   curimageid = v.getId(); 
                                       
                   ImageView targetview = (ImageView)imagelist.findViewById(curimageid);
                   
    			   //小图的点击事件 开始
       			   if(e.getAction() == MotionEvent.ACTION_DOWN){
	       					      					
	            	   //小图上在父容器中的位置，使其在展示时位于最前端
	       			   v.bringToFront();
	       			   
	                   // The start point is relative to the tile, not the board, so later moves
	                   // measure how far the finger has drifted from where it grabbed.
	                   start_x = e.getX();  //计算是在 selectimg 中的x、y位置，而不是在依赖中所处的位置的值 
	                   start_y = e.getY(); 
	
	                   initimageid = v.getId();

	                   
	                   // The starting margins are saved so a drop onto the tile itself or outside
	                   // every tile can put it back.
	                   RelativeLayout.LayoutParams initpara = (RelativeLayout.LayoutParams) targetview.getLayoutParams();
	                   initleft = initpara.leftMargin;
	                   inittop = initpara.topMargin;
	                   
       			   }
	       			   
	             //小图的移动中
               	 if(e.getAction() == MotionEvent.ACTION_MOVE) {
                      float x =  e.getX();  //此处的e.getX()是指 相对手指在控件上的位置（不是控件在容器里面的绝对位置）
                      float y = e.getY();
              
                      //赋值
                      RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) targetview.getLayoutParams();
                      // The view moves with its margins, so shifting by the offset from the grab
                      // point keeps that point under the finger. For example, grabbed at y=40 and
                      // now at y=55 inside the view, topMargin grows by 15.
                      para.topMargin = (int) (para.topMargin - (start_y - y)); 
                      para.leftMargin  = (int) (para.leftMargin - (start_x - x));
                                            
                       //像素处理 上边界处理
                       if(para.topMargin < 0){
                          	  // Together with the bottom, left and right checks below, this keeps
                          	  // the whole tile inside the board while dragging.
                          	  para.topMargin = 0;
                       }
                       
                       //像素处理 下边界限制
                       if((para.topMargin + targetview.getHeight()) > imagelist.getHeight()){
                   		  para.topMargin = imagelist.getHeight() - targetview.getHeight();
                       }
                       
                       if(para.leftMargin < 0){
                           para.leftMargin = 0;
                       }
                   
                       //像素处理 右边界限制
                       if((para.leftMargin + targetview.getWidth()) > imagelist.getWidth()){
                   		   para.leftMargin = imagelist.getWidth() - targetview.getWidth();
                       }
                       
                      
                       // Setting the params again triggers a relayout at the new position.
                       targetview.setLayoutParams(para); //重写设置，显示图片 
                     
                    } 
               	 
               	//小图的点击事件 结束
               	 if(e.getAction() == MotionEvent.ACTION_UP) {
               		Log.d("getY",String.valueOf(v.getTop()+e.getY()));
               		
	               		// Converts the touch point to board coordinates by adding the tile's
	               		// current left and top to the in-view offset.
	               		int ID = GetImageID(v.getLeft()+e.getX(),v.getTop()+e.getY());
	        
	               		// If no tile is found, or the drop lands on the dragged tile itself, it
	               		// returns to its saved margins with fresh params and no step is counted.
	               		if(ID == initimageid || ID <0){  //位置没有变化，直接复原 || 防止容器间拖拉超界时图片不见
	               			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(targetview.getWidth(),targetview.getHeight());
							para.leftMargin = initleft;
							para.topMargin = inittop;
							targetview.setLayoutParams(para);   
	               		}else{ //位置有变化，发生移动
	               			
	               			//步骤计数器
	                		stepcount++;
	                		
	                		//获得原始位置在数组中的 的位置 index
	                		int targetindex = RamdowList.indexOf(targetview.getId());

	                		//创建原始图片原始位置的值
                			RelativeLayout.LayoutParams targetimagepara = new RelativeLayout.LayoutParams(targetview.getWidth(),targetview.getHeight());
                			targetimagepara.leftMargin = initleft;
                			targetimagepara.topMargin = inittop;
    	               		
                			//获得位置图片 otherimage
    	               		ImageView otherimage = (ImageView)imagelist.findViewById(ID);
    	               		
                			//获得位置图片 原始位置在数组中的 的位置 otherindex
    	               		int otherindex = RamdowList.indexOf(otherimage.getId());
    	               		
                			//创建位置图片原始位置的值 otherimage
    	               		RelativeLayout.LayoutParams otherimagedpara = new RelativeLayout.LayoutParams(otherimage.getWidth(),otherimage.getHeight());
    	               		// The other tile has not moved, so its laid-out left and top are its
    	               		// slot position. The dragged tile takes that position, and the other
    	               		// tile takes the dragged tile's saved start margins.
    	               		otherimagedpara.leftMargin = otherimage.getLeft(); //直接获得所在控件本身的绝对位置 而不是e.x处理的相对值
    	               		otherimagedpara.topMargin = otherimage.getTop();

    	               		//小图的位置交换
    	               		otherimage.setLayoutParams(targetimagepara);    
       		               	// After both params are swapped, RamdowList is rewritten at the two
       		               	// slots so it keeps matching the screen before checkinfo runs.
       		               	targetview.setLayoutParams(otherimagedpara); 
       		               	
       		               	//图片id交换保存
       		               	RamdowList.set(targetindex, otherimage.getId());
       		               	RamdowList.set(otherindex, targetview.getId());
       		               	
       		               	//验证
    	               		checkinfo();  
    	               		
	               		}

               	}
	 			       					 			       				
				return true;

             }

		});
    	
    		// Each tile is added with its slot params, so child order follows slot order until a
    		// tile is brought to front.
    		imagelist.addView(imgobj, para);    
    				
    	}

    }
    
    /**
     * 验证是否过关
     */
    public void checkinfo(){
    	
 	    int index;
 	    // Scans until the first slot whose tile id differs from its index; one mismatch is enough
 	    // to fail.
 	    boolean flag = true;
 	    for( int i=0; i<RamdowList.size(); i++ ){
 	    	
 	    	index = RamdowList.get(i);
 	    	if(i != index){
 	    		flag = false;
 	    		break;
 	    	}
 	    }
    	
 	    // On success it stops the clock, blocks further touches, vibrates, unlocks the next round,
 	    // then shows the win overlay after 500 ms.
 	    if(flag){
 	    	
 	    	//过程结束
 	    	if(task != null){
				task.cancel();
				task = null;
			}
			if( timer != null){
				timer.cancel();
				timer = null;
			}
			isgoing = 0;
	    	   		 		 			    	   		 		
			//震动
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// The pattern waits 100 ms, then vibrates for 300 ms. A repeat index of -1 plays it
			// once.
			long[] pattern = {100,300};   // 停止 开启
			vibrator.vibrate(pattern,-1);           //不重复
			
			
			//数据保存
			int round = curimageindex+1;
			// Saving curimageindex+1 raises savecount so next() is allowed to advance. On the last
			// round the value exceeds roundcount and saveuserdata stores nothing.
			saveuserdata(round); //数据保存
			
			
			//显示胜利消息 （Delay 500）
			handler.postDelayed(new Runnable(){
				// Posted through the main-thread handler, so the overlay is built on the UI thread
				// half a second after the win.
				public void run(){
					winer();
				}
			},500);
			
 	    }
  	   
    }
    
    /**
     * 测试用，输出触摸位置
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
		// Receives only touches that no child view consumed, and just logs their y position.
		Log.d("onTouchEvent-index-topall",String.valueOf(e.getY()));

		
		return true;
	}
    
    
    //________________________________________________________________________________________________________________
    //下面是各个功能按钮的实现处理方法
    
    
    /**
     * 下一个游戏
     */
    public void next(){
    	RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
		RelativeLayout winmainbg = (RelativeLayout)findViewById(R.id.winermain);
		
		// A win overlay still attached is removed before the board changes.
		if(winmainbg!= null){
			imagelist.removeView(winmainbg);
		}
    	
    	
    	// Two gates apply: the last round cannot advance, and a round not yet unlocked cannot
    	// either. For example, with savecount 5, round 4 may move on but round 5 may not.
    	if(curimageindex>= roundcount ){
    		
    		//已经是最后一幅图了
    		Toast.makeText(this,"This is already the Last round.",Toast.LENGTH_SHORT).show();
    		
    	}else{
    		
    		if(curimageindex >= savecount ){
    			
    			//尚未过关，不让予下一关
        		Toast.makeText(this,"You haven't passed this round, Please try it after pass this round.",Toast.LENGTH_SHORT).show();
        		
    		}else{
    			
    			//过程结束
    	    	if(task != null){
    				task.cancel();
    				task = null;
    			}
    			if( timer != null){
    				timer.cancel();
    				timer = null;
    			}
    			
    			//开启下一游戏
    			curimageindex +=1;
    			
    			// The new round is at most savecount here, so this only records it as the current
    			// round.
    			saveuserdata(curimageindex); //数据保存
    			
                String file = String.format("level%d_%s",level,curimageindex);
                switch(level){
                case 1:
                	GetImage(3,3,file);
                	break;
                case 2:
                	GetImage(4,4,file);
                	break;
                case 3:
                	GetImage(5,5,file);
                	break;
                }
                
    		}
    		
    	}
    	
    }
    
    /**
     * prevbut
     */
    public void prev(){
    	RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
		RelativeLayout winmainbg = (RelativeLayout)findViewById(R.id.winermain);
		
		if(winmainbg!= null){
			imagelist.removeView(winmainbg);
		}
    	
    	// Decrements first, then clamps back to 1 with a toast. In that case the board and timer
    	// are left running.
    	curimageindex-=1;
    	if(curimageindex < 1){
    		curimageindex = 1;
    		Toast.makeText(this,"This is already the First round.",Toast.LENGTH_SHORT).show();
    	}else{
    		
    		// Records the earlier round as current before stopping the clock and rebuilding.
    		saveuserdata(curimageindex); //数据保存
            
    		//过程结束
	    	if(task != null){
				task.cancel();
				task = null;
			}
			if( timer != null){
				timer.cancel();
				timer = null;
			}
    		
	        String file = String.format("level%d_%s",level,curimageindex);
	        switch(level){
	        case 1:
	        	GetImage(3,3,file);
	        	break;
	        case 2:
	        	GetImage(4,4,file);
	        	break;
	        case 3:
	    	GetImage(5,5,file);
	    	break;

	        }
    	}

    }
    
    /**
     * 显示胜利者消息 最后要消失
     */
    public void winer(){
    	
    	//读取当前具体的游戏主体层
    	RelativeLayout win = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.winer, null);
    	// The overlay is added to the same board container as the tiles.
    	RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
    	
    	// Square overlay, one board width on each side, centred over the tiles.
    	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                imagelist.getWidth(), imagelist.getWidth());
    	para.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
    	para.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    	

    	
    	TextView steps = (TextView)win.findViewById(R.id.steps);
    	// The step count and elapsed time are those of the round just finished; the clock was
    	// already stopped in checkinfo.
    	steps.setText(String.format("%d",stepcount));
    	
    	TextView time = (TextView)win.findViewById(R.id.times);
    	time.setText(oprationtime(timecount));
    	
    	TextView level = (TextView)win.findViewById(R.id.level);
    	level.setText(String.format("%d",this.level));
    	
    	TextView round = (TextView)win.findViewById(R.id.round);
    	round.setText(String.format("%d/%d", this.curimageindex ,this.roundcount));
    	
    	
    	// Any touch stops the vibration. A press removes the overlay and either shows the
    	// end-of-level dialog after the last round or loads the next round through next(), which
    	// checkinfo has already unlocked.
    	win.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent e) {
				
				if(vibrator != null){
					vibrator.cancel();
				}
				
				if(MotionEvent.ACTION_DOWN == e.getAction()){
					RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
					RelativeLayout winmainbg = (RelativeLayout)findViewById(R.id.winermain);
					imagelist.removeView(winmainbg);
					
					if((curimageindex+1)>roundcount){
						dialog();
					}else{
					
						next();
						
					}
				}								
				return true;
			}
    		
    	});
    	
    	imagelist.addView(win, para);
    }
    
    
    /**
     * 将秒数换成指定格式的时间表达
     * @param timecount
     * @return
     */
    public String oprationtime(int timecount){
    	
    	//秒境地处理
    	int s = timecount % 60;
    	// Builds hh:mm:ss with two-digit zero padding. For 3725 seconds, s=5, m=62%60=2 and h=1
    	// give "01:02:05". Hours show more digits past 99.
    	String s_str = String.format("%s%d", s<10?"0":"",s);
        
        //分钟境地处理
    	int m = timecount / 60 % 60;
    	String m_str = String.format("%s%d", m<10?"0":"",m);
    	
    	//时钟境地处理
    	int h = timecount / 60 / 60;
    	String h_str = String.format("%s%d", h<10?"0":"",h);
    	
    	
    	return String.format("%s:%s:%s",h_str,m_str,s_str);    	
    	
    	
    }
    
    /** 
     * 查看大图
     */
    public void reviewimage(int index){
    	
    	// Shows the full image of the given round as an overlay, up to three times per round. It
    	// sets isgoing to 0 so tiles stay frozen while the clock keeps running, and any touch on
    	// the overlay removes it and restores play.
    	if(isgoing == 0){
    		return;
    	}else{
    		if(reviewimagecount < 1){
    			Toast.makeText(this,"You can only browse for 3 times.",Toast.LENGTH_SHORT).show();
    		}else{
    			
    			reviewimagecount -= 1;
    			
	    		isgoing = 0;
	    		
	    		RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
	    		// Uses the same naming scheme as GetImage, so the preview matches the puzzle being
	    		// played.
	    		String file = String.format("level%d_%s",level,index);
	    		int ID = this.getResources().getIdentifier(file,"drawable",this.getPackageName());
	    		
	    		Bitmap bm=BitmapFactory.decodeResource(this.getResources(), ID);
	    		
	    		RelativeLayout review = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.reviewimage, null);  
	    		ImageView img = (ImageView)review.findViewById(R.id.reviewimage);
	    		img.setImageBitmap(bm);
	    		
	    		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
	                    imagelist.getWidth(), imagelist.getWidth());
	        	para.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
	        	para.addRule(RelativeLayout.CENTER_VERTICAL, 1);
	        	
	        	
	        	review.setOnTouchListener(new View.OnTouchListener(){
	
					public boolean onTouch(View v, MotionEvent e) {
						RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
						RelativeLayout reviewlayout = (RelativeLayout)findViewById(R.id.reviewimagemain);
						imagelist.removeView(reviewlayout);
						
						isgoing = 1;
						
						return true;
					}
	        		
	        	});
	        	
	        	imagelist.addView(review,para);
	        	
    		}

    	}
    	
    }
    
    /**
     * 帮助
     */
    public void help(){
    	
    	// Moves one misplaced tile into its home slot with a one-second animation. It spends a
    	// hint only while play is active and at least one hint is left.
    	RelativeLayout imagelist = (RelativeLayout)findViewById(R.id.imagelistID);
    	
    	if(isgoing == 0){
    		return;
    	}else{
    		if(helpcount <= 0){
    			return;
    		}else{
    			helpcount -=1;
    			
    			//设置help按钮
    	        ImageButton helpbut = (ImageButton)findViewById(R.id.helpbut);
    	        int imageid = getResources().getIdentifier(String.format("help%d",helpcount),"drawable",getPackageName());
    	        helpbut.setBackgroundDrawable(getResources().getDrawable(imageid));     
    	        
    	        //开始让排序：
    	        ArrayList<Integer> e = new ArrayList<Integer>();  
    	        // Collects the slots whose tile is out of place; one of them is chosen at random.
    	        for( int i=0;i<RamdowList.size();i++){
    	        	if( i != RamdowList.get(i) ) {
    	        		e.add(i);
    	        	}
    	        }
    	        
    	        int number = (int) (e.size() * Math.random());     
    	        
    	        int targetindex = e.get(number);  //记录变换的位置
    	        
    	        int targetvalue = RamdowList.get(targetindex);
    	        
    	        // targetvalue is the piece in the chosen slot, and changevalue is the piece now
    	        // occupying that piece's home slot. For example, with [2,0,1] and slot 0 chosen,
    	        // piece 2 swaps with piece 1 and the list becomes [1,0,2].
    	        int changevalue = RamdowList.get(targetvalue);
    	        
    	        targetimage =  (ImageView)imagelist.findViewById( targetvalue );
    	        changeimage =  (ImageView)imagelist.findViewById( changevalue );    	        
    	        
    	        //绑定动画
    	        //问题 1 目标图像是背景图，所以层显示在下层，
    	        //问题 2 如果直接删除此层 新建，如果反复操作，会有数目不相符的问题，所以，新操作的东西
    	        targetpara = (RelativeLayout.LayoutParams)targetimage.getLayoutParams();
    	        changepara = (RelativeLayout.LayoutParams)changeimage.getLayoutParams();
    	        
    	        targetimage.bringToFront();
    	        // A view animation moves only the drawing, so the margin difference is animated
    	        // and the real layout params are applied in onAnimationEnd.
    	        Animation am = new TranslateAnimation(0.0f, changepara.leftMargin-targetpara.leftMargin, 0.0f, changepara.topMargin-targetpara.topMargin);  
    	        am.setDuration(1000); //设定时间为1秒
    	       	am.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationEnd(Animation animation) {
						//动画结束时,解决动画影响，除非是FILL属性，或者做延时处理（否则在执行动画之后，是不会修改属性的）
						targetimage.clearAnimation();
						
						//状态响应处理
						isgoing = 1; //恢复可点击操作
						
						//重要 且必须在动画结束时设置（否则会在动画未完成就变化）
						targetimage.setLayoutParams(changepara);

					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						
						//状态处理
						isgoing = 0;//下一次点击无效
					}
    	       		
    	       	});
    	       	
    	        //开始执行动画
    	       	targetimage.setAnimation(am);
    	        targetimage.startAnimation(am); 
    	        
    	        //动画2
    	        changeimage.bringToFront();
    	        Animation amtwo = new TranslateAnimation(0.0f, targetpara.leftMargin-changepara.leftMargin, 0.0f, targetpara.topMargin-changepara.topMargin);  
    	        amtwo.setDuration(1000); //设定时间为1秒
    	        amtwo.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationEnd(Animation animation) {
						
						changeimage.clearAnimation();
						isgoing = 1;
						
						changeimage.setLayoutParams(targetpara);
						
						//验证
						checkinfo();
						//步骤计数器
		                stepcount++;
					}

					public void onAnimationRepeat(Animation animation) {
						
					}

					public void onAnimationStart(Animation animation) {
						isgoing = 0;
					}
    	        	
    	        });
    	        changeimage.setAnimation(amtwo);
    	        changeimage.startAnimation(amtwo);
    	        
    	        // RamdowList is updated immediately, while the animations are still running.
    	        RamdowList.set(targetindex, changevalue);
    	        RamdowList.set(targetvalue,targetvalue);
    	        
    		}
    		
    	}
    	
    	
    }
    
    /** 
     * 数据存储
     * @param cur_round
     */
	public void saveuserdata(int cur_round){
		//当前数据保存(每过一关 渐进式保存，不必全部过完才保存)
		if(cur_round > roundcount){  //边界值不进行数据保存
			return;
		}
		
    	// Keys are per level, e.g. "curround2" and "saveround2" for level 2, in the preferences
    	// file "painting". With savecount 4, cur_round 5 writes both keys and raises savecount to
    	// 5, while cur_round 3 writes only curround2.
    	String curroundtemp = String.format("curround%d", level);
    	String saveroundtemp = String.format("saveround%d", level);
		
		SharedPreferences settings = getSharedPreferences("painting", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        
        int saveround_data = savecount;
        //先获取当前最高过关，判断此一关与已有最高过关比较
 		if(cur_round > saveround_data){
			//存储到全局
 			edit.putInt(saveroundtemp,cur_round );//全局
 			edit.putInt(curroundtemp,cur_round );//临时记录
	        
	        //修改已有的最大存储
	        savecount = cur_round;
	        
		}else{
			
			edit.putInt(curroundtemp,cur_round );//临时记录
        	
		}
		// commit writes the preferences synchronously before returning.
		edit.commit();
		
    }
	
	/**
	 * 上下文切换接收回数
	 */
	protected void onActivityResult(int requestcode,int resultcode,Intent data){
		Log.d("resultcode",String.valueOf(curimageindex));
		// The chooser's result code is read as the chosen round number, and requestcode and data
		// are ignored. Values outside 1..roundcount, which include RESULT_CANCELED (0) and
		// RESULT_OK (-1), leave the board unchanged.
		if(curimageindex == resultcode){ //（没改变，不处理）
			return;
		}
		
		if(resultcode < 1 || resultcode > roundcount ){
			return;
		}
		
		curimageindex = resultcode;
		saveuserdata(resultcode);
		
		//过程结束
		if(task != null){
			task.cancel();
			task = null;
		}
		if( timer != null){
			timer.cancel();
			timer = null;
		}
		
		String file = String.format("level%d_%s",level,curimageindex);
        switch(level){
        case 1:
        	GetImage(3,3,file);
        	break;
        case 2:
        	GetImage(4,4,file);
        	break;
        case 3:
        	GetImage(5,5,file);
        	break;
        }
		
	}
	

	//--------------------------------------------------下面广告部分---------------------------------
	public void readmob(){
		// Creates a standard banner, adds it centred into the adcontrol container and requests an
		// ad. It runs right after setContentView in onCreate, so the container already exists.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout front = (LinearLayout)this.findViewById(R.id.adcontrol);
		LinearLayout.LayoutParams frontpara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		frontpara.gravity = Gravity.CENTER;
		front.addView(adView, frontpara);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Asks whether to leave after the last round. YES stores round 1 as the current round, stops
	 * the clock and closes the activity, while NO only closes the dialog and leaves the finished
	 * board shown.
	 */
	protected void dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You passes this level!  Do you want return?");
        builder.setTitle("Congratulates!");
                //button和Listener
                builder.setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        	//return to stage
                                        	
                                        	curimageindex = 1;
                                        	
                                        	saveuserdata(1);
                                        	
                                            dialog.dismiss();
                                            
                                            //过程结束
                	    			    	if(task != null){
                	    						task.cancel();
                	    						task = null;
                	    					}
                	    					if( timer != null){
                	    						timer.cancel();
                	    						timer = null;
                	    					}
                	    					finish();
                                            
                                        }
                        });
                
                builder.setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                           dialog.dismiss();
                                        }
                        });
                
                builder.create().show();
        }
	
	protected void onStop(){
		// Stops any vibration still playing when the activity leaves the screen.
		if(vibrator != null){
			vibrator.cancel();
		}
		super.onStop();
	}
	
	protected void onDestroy(){
		// Stops the clock when the screen goes by the back key or the system.
		if(task != null){
			task.cancel();
			task = null;
		}
		if( timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	

}
