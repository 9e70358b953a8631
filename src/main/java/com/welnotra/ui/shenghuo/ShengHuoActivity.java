/*
 * Shows a three-image banner that advances every four seconds, plus tiles that open other screens.
 * `initDatas` builds one image view and one indicator dot per resource and attaches the pager
 * adapter and page listener. While the screen is visible, a single background thread runs
 * `ScrollTask`, which advances `currentItem` under the `viewPager` lock and posts an empty
 * message. The handler then moves the pager on the main thread. `onPageSelected` moves the focused
 * dot and writes the shown page back into `currentItem`, so automatic and manual paging share one
 * counter.
 */
package com.welnotra.ui.shenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.welnotra.JiangZuoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShengHuoActivity extends BaseActivity {
	
	RelativeLayout rl_flea;
	RelativeLayout rl_baojia;
	RelativeLayout rl_huodong;
	
	// 定时器执行线程池 
	private ScheduledExecutorService scheduledExecutorService;
	
	// 当前显示的图片位置
	private int currentItem = 0;
	
	
	//一组广告图片的id
    private int[] imageResId;
	//广告条目
    private List<ImageView> imageViews;
    //灰色小点
    private List<View> dots;
	
	private ViewPager viewPager; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheng_huo);
		
		// initViews must run before initEvents, because initEvents attaches click listeners to the
		// layout fields that initViews fills.
		inits();
		initHead();
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void inits() {
	}

	@Override
	protected void initViews() {
		rl_flea = (RelativeLayout)findViewById(R.id.rl_flea);
		rl_baojia = (RelativeLayout)findViewById(R.id.rl_baojia);
		rl_huodong = (RelativeLayout)findViewById(R.id.rl_huodong);
	}


	@Override
	protected void initDatas() {
		tv_title.setText("发现");
				
		//载入图片资源ID 
        imageResId = new int[]{R.drawable.a,R.drawable.b,R.drawable.c}; 
        //初始化图片资源 
        imageViews = new ArrayList<ImageView>();      
        // Builds one full-bleed ImageView per resource id; the adapter hands out these same
        // instances rather than creating new ones.
        for(int i = 0; i<imageResId.length; i++){      
           ImageView imageView = new ImageView(this);      
           imageView.setImageResource(imageResId[i]);  
           imageView.setScaleType(ImageView.ScaleType.FIT_XY);
           imageViews.add(imageView);      
        }
        
        //初始化广告栏的小点
        dots = new ArrayList<View>();      
        for(int i = 0; i<imageResId.length; i++){      
           ImageView imageView = new ImageView(this);      
           imageView.setPadding(0,6,8,8);
           // Only the dot at currentItem (0 on creation) starts focused, which matches
           // oldPosition's initial 0 in the page listener.
           if(i == currentItem){
        	   imageView.setBackgroundResource(R.drawable.dot_focused);
           }else{
        	   imageView.setBackgroundResource(R.drawable.dot_normal);
           }
           //将小点添加到容器中
           LinearLayout dot_layout = (LinearLayout)findViewById(R.id.dot_layout);
           dot_layout.addView(imageView);
           // Dots are appended in resource order, so dots.get(i) is the indicator for page i.
           dots.add(imageView);
        }
      	  
        viewPager = (ViewPager)findViewById(R.id.vp);      
        //向ViewPager中添加ImageView 
        viewPager.setAdapter(new MyAdapter());     
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	protected void initEvents() {
		rl_flea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShengHuoActivity.this, FleaActivity.class);				
				startActivity(intent);
			}
		});
		rl_baojia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShengHuoActivity.this, BaojiaActivity.class);				
				startActivity(intent);
			}
		});
		rl_huodong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShengHuoActivity.this, JiangZuoActivity.class);				
				startActivity(intent);
			}
		});
		findViewById(R.id.rl_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SecondActivity.class);
			}
		});
	}

	@Override
	public void onStart() { 
		//当Activity显示出来后，每四秒钟切换一次图片显示   
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(); 
		//首次延迟一秒，之后每隔四秒钟切换一张图片   
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1,4,TimeUnit.SECONDS); 
		super.onStart();
	} 
	
	@Override
	public void onStop() { 
		//当Activity不可见的时候停止切换 
		scheduledExecutorService.shutdown();      
		super.onStop();     
	} 
	
	class ViewPagerTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){      
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;		
			}
			return false;    //注意：此处一定要返回false。不然无法响应父类的监听事件。
		}
		
	}
	
	private class MyAdapter extends PagerAdapter{      	
	   @Override      
       public int getCount() {         
           // The page count follows the resource array, which is three images here.
           return imageResId.length;     
       }     
	
       @Override      
       public boolean isViewFromObject(View view, Object object) {          
           // instantiateItem returns the ImageView itself as the page key, so a plain identity
           // check matches a view to its page.
           return view == object;     
       }  
       @Override     
       public void restoreState(Parcelable arg0, ClassLoader arg1) {          }      
       @Override     
       public Parcelable saveState() {          return null; } 
       @Override     
       public void startUpdate(View arg0) {}     
       @Override     
       public void finishUpdate(View arg0) {}
       /**       
        * 显示图片
        */     
       @Override      
       public Object instantiateItem(View arg0, int arg1) {            
          ((ViewPager)arg0).addView(imageViews.get(arg1));           
          // The cached view is added to the pager, so destroyItem must remove it before the same
          // instance can be added again.
          return imageViews.get(arg1);      
       } 
       
       @Override      
       public void destroyItem(View arg0, int arg1, Object arg2) {           
          ((ViewPager)arg0).removeView((View)arg2);      
       } 
    }
	
	//切换当前显示的图片   
	private class ScrollTask implements Runnable{        
		public void run() {            
			synchronized (viewPager) {               
				// Wraps around the image count; with three images the step from 2 goes to 0.
				currentItem = (currentItem+1)%imageViews.size();
				// The step runs on the executor thread, so it only posts a message; the handler
				// applies the page change on the thread that created it.
				handler.obtainMessage().sendToTarget();                
			}  
		}   
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{       
	   /**
	    * Remembers the focused dot so the next selection can reset it to normal.
	    */
	   private int oldPosition = 0;
		/**    
		* This method will be invoked when a new page becomes selected. position: Position index of the new selected page.     
		*/    
		public void onPageSelected(int position) {
			
			// Keeps currentItem in step with manual swipes, so the next automatic step continues
			// from the page the user chose.
			// Under the timer task's lock, so that its step does not undo the swipe.
			synchronized (viewPager) {
				currentItem = position;
			}
			// Clears the old dot before focusing the new one; when position equals oldPosition,
			// the same dot simply ends up focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);            
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		public void onPageScrollStateChanged(int arg0) {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	}
	
	private Handler handler = new Handler() {
			
		@Override
		public void handleMessage(Message msg) {
			// Setting the page fires onPageSelected, which refreshes the dots and writes the same
			// value back into currentItem.
			viewPager.setCurrentItem(currentItem);		
		}
	};
	
}
