/*
 * Estimates a moonlit-landscape exposure: the current moon illumination, a three-step weather
 * setting and aperture and ISO wheels are turned into a shutter time, which is shown and loaded
 * into a countdown timer. onStart restores the saved settings, builds the exposure table and
 * wheels, then computes; onStop saves the settings again. The paused flag limits recalculation to
 * the time between onStart or onResume and onPause. Wheel listeners write into the shared
 * selectedIndices array and recompute once a scroll ends, and tapping a wheel opens an input
 * dialog whose callback moves that wheel.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CountdownAlarm;
import ui.DrawableIds;
import ui.LayoutIds;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;
import wheel.StringWheelAdapter;

/**
 * Also serves as the click and long-click listener for the views that ViewHelper wires up, so
 * onClick and onLongClick dispatch by view id.
 */
public class ExposureFragment3 extends Fragment implements View.OnClickListener, View.OnLongClickListener{
	/**
	 * Passed to ViewHelper for sizing; the no-argument constructor uses 0.625.
	 */
	private final float scale;
	private ViewPager2 pager;
	private CoordinateDisplay astro;
	private ExposureTable calculator;
	private FocalLengthHelper chartView;
	private CountdownAlarm timerController;
	/**
	 * moonPercent caches the last computed illumination for buildInfoText; the last coordinates
	 * are compared in checkLocationChanged.
	 */
	private double moonPercent, lastLatitude, lastLongitude;
	  
    /**
     * Ranges 0 to 2, indexing weatherLabelIds and giving the power of two in the shutter formula.
     */
    private int weatherIndex; 
    private double shutterSpeed;

  /**
   * Set when the aperture wheel could not be found or a layout change happened while another page
   * was shown; onResume then rebuilds the wheels.
   */
  private boolean needsRebuild=true;
  /**
   * Index 0 holds the aperture item and index 1 the ISO item, both positions in the ExposureTable
   * label arrays.
   */
  private final int[] selectedIndices = new int[2]; 	  
	/**
	 * Shared by both wheels; while true, change events are ignored and the finished-scroll handler
	 * stores the final item.
	 */
	private boolean scrolling=false;
	private final int[] weatherLabelIds=new int[]{DrawableIds.weather_clear, DrawableIds.weather_hazy, DrawableIds.weather_cloudy};
	private Context appContext;
	private Activity activity;
	
	private ViewHelper spinnerHelper;
	/**
	 * The aperture wheel that already has listeners; when setupWheels returns the same view,
	 * listeners are not added a second time.
	 */
	private AbstractWheel boundWheel;
	/**
	 * Reads the shared dialog config; currentValue is the id passed when the dialog opened (0
	 * aperture, 1 ISO) and picks the wheel to move.
	 */
	private final PhotoUtils.InputCallback wheelUpdater=new PhotoUtils.InputCallback(){
	  @Override
	  public void onDone(){
		PhotoUtils.DialogConfig config=PhotoUtils.cfg;
		// A cancelled dialog leaves the wheels unchanged.
		if(!config.confirmed) return;
		final int[] wheelIds={ViewIds.wheel_aperture,ViewIds.wheel_iso};
		AbstractWheel wheel=activity.findViewById(wheelIds[config.currentValue]);
		if(wheel!=null){
		  final int value=config.currentValue;
		  if(value==0){
			// The lens's maximum aperture is given as the fallback value; the typed number is
			// mapped to the nearest wheel index by the table.
			double newVal=PhotoUtils.parseDoubleOr(config.text,((LensData)calculator.lens.result.getData()).getApertureMax());
			wheel.setCurrentItem(calculator.apertureIndex(newVal));
		  }
		  else if(value==1){
			int newVal=PhotoUtils.parseIntOr(config.text,((CameraData)calculator.camera.cameraEntry.getData()).getIsoMin()); 
			wheel.setCurrentItem(calculator.isoIndex(newVal));
		  }
		  updateOutputs();
		}
	  }
	};
	  
	/**
	 * Starts true so updateOutputs does nothing before onStart.
	 */
	private boolean paused=true;

	public ExposureFragment3(){
		scale=0.625f;
	}
 	
	/**
	 * Recomputes illumination, effective f-number, EV compensation and shutter time, then
	 * refreshes the labels and the timer.
	 */
	private void updateOutputs(){
		if(paused||(activity==null)) return;
		// ==Get parameters
		moonPercent=SkyCalculator.moonIlluminationPercent(Calendar.getInstance(astro.timeZone));
		// Calculate equiFNo
		chartView.updateFNumber(calculator.apertureValues[selectedIndices[0]],calculator.getCropFactor(),ViewIds.text_aperture_value,ViewIds.text_aperture_equivalent);
		// Calculate shutter speed 
		int moonIllumination=(int)Math.pow(2,weatherIndex);
		int isoV=calculator.isoValues[selectedIndices[1]];
		double evV=evCompensationFor(moonPercent);
		// Each weather step doubles the result (2^0, 2^1, 2^2). Example: effective f/2.8, ISO 100,
		// clear weather and EV -2.936 give 100*1*7.84/(100*2^-2.936), about 60 seconds.
		shutterSpeed=100*moonIllumination*chartView.effectiveValue*chartView.effectiveValue/(isoV*Math.pow(2.0,evV));
		// Display data at output
		spinnerHelper.setText(ViewIds.text_moon_illumination,PhotoUtils.formatLocale(Locale.getDefault(),"%.1f%%",moonPercent));
		spinnerHelper.setText(ViewIds.text_ev_compensation,PhotoUtils.formatLocale(Locale.getDefault(),"%+.2f",  evV));
		double seconds=shutterSpeed;
		spinnerHelper.setText(ViewIds.text_shutter_speed,calculator.formatSpeed(shutterSpeed));
		// The timer takes whole seconds as milliseconds, e.g. 59.6 s becomes 60000 ms.
		timerController.update(Math.round(seconds)*1000L);
	}
	// moonAge is the illuminated percentage of the moon
	private double evCompensationFor(double moonAge){
	    // Look up the compensation of the 5% band containing moonAge
		final double[] inimoonAge={95.0, 90.0, 85.0, 80.0, 75.0, 70.0, 65.0, 60.0, 55.0, 50.0, 45.0, 40.0, 35.0, 30.0, 25.0, 20.0, 15.0, 10.0, 5.0, 0.0, -1};
		final double[] finmoonAge={100.0, 95.0, 90.0, 85.0, 80.0, 75.0, 70.0, 65.0, 60.0, 55.0, 50.0, 45.0, 40.0, 35.0, 30.0, 25.0, 20.0, 15.0, 10.0, 5.0, 0.0};
		final double[] etvV   = {-2.936, -3.236, -3.536, -3.836, -4.136, -4.436, -4.836, -5.236, -5.636, -6.036, -6.436, -7.036, -7.636, -8.236, -8.836, -9.436, -10.836, -12.236, -13.636, -15.036, -16.436};
		int idx=21;
		for(int i=0;i<21;i++){
		  if((moonAge>inimoonAge[i])&&(moonAge<=finmoonAge[i])){
			idx=i;
			break;
		  }
		}
		// A value outside every band leaves idx at 21; clamping maps it to the darkest entry,
		// -16.436.
		idx=Math.min(20,idx);
		return etvV[idx];
	}	

	/**
	 * Does not recompute; outputs refresh in onScrollingFinished.
	 */
	private void onApertureScrolled(AbstractWheel wheel,int oldValue,int newValue){
	  if(!scrolling)selectedIndices[0]=newValue;
	}

	private void onApertureClicked(AbstractWheel wheel,int newValue){
	  // Dialog id 0 routes the wheelUpdater result back to the aperture wheel; the current label
	  // is shown as the starting text.
	  PhotoUtils.showApertureDialog(activity,appContext,0,calculator.apertureLabels[selectedIndices[0]],wheelUpdater);	  
	}
	
	private void onIsoScrolled(AbstractWheel wheel,int oldValue,int newValue){
	  if(!scrolling)selectedIndices[1]=newValue;
	}

	private void onIsoClicked(AbstractWheel wheel,int newValue){
	  PhotoUtils.showIntegerDialog(activity,appContext,1,calculator.isoLabels[selectedIndices[1]],wheelUpdater);
	}
	
	/**
	 * Defaults are clear weather, aperture item 6 and ISO item 0.
	 */
	private void restoreSettings(){
		final SharedPreferences prefs3 = activity.getSharedPreferences(ExposureFragment3.class.getName(), Context.MODE_PRIVATE);
		weatherIndex= prefs3.getInt("MoonWeather", 0);
		selectedIndices[0]= prefs3.getInt("ApertureItem", 6);
		selectedIndices[1]= prefs3.getInt("ISOItem", 0);
		// Location comes from the moon screen's settings
		if(astro==null){
		  final String fragClassName1=MoonActivity.class.getName();
		  final SharedPreferences prefs2=activity.getSharedPreferences(fragClassName1,Context.MODE_PRIVATE);
		  astro = new CoordinateDisplay(activity,0.0001);
		  astro.setCoordinates(prefs2.getFloat("Latitude",48.856613f), prefs2.getFloat("Longitude",2.352222f),prefs2.getFloat("Altitude",46.0f),prefs2.getString("TimeZoneID",""),((prefs2.getBoolean("LocalLocation", true))?0:1));
		}
		// The table is rebuilt on every start, so saved indices are clamped in case the label
		// lists are now shorter.
		calculator=new ExposureTable(activity); 
		calculator.setRange(1.0, 181.0);
		// Make sure respects current limits
		selectedIndices[0]=Math.min(selectedIndices[0],calculator.apertureLabels.length-1);
		selectedIndices[1]=Math.min(selectedIndices[1],calculator.isoLabels.length-1);
	}
	
  private void saveSettings(){
    final SharedPreferences prefs=activity.getSharedPreferences(ExposureFragment3.class.getName(), Context.MODE_PRIVATE);
    prefs.edit().putInt("MoonWeather",weatherIndex).putInt("ApertureItem",selectedIndices[0]).putInt("ISOItem",selectedIndices[1]).apply();
  }
  
  @Override
  public void onViewCreated(View view,Bundle savedInstanceState){
	super.onViewCreated(view,savedInstanceState);
    // activity is only set here; updateOutputs and setupWheels return early while it is null.
    activity=getActivity();
  }
	  
  @Override
  public void onAttach(Context context){
    super.onAttach(context);
    appContext=context;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,final Bundle savedInstanceState){
    return inflater.inflate(LayoutIds.fragment_moon_landscape,container,false);
  }

  @Override
  public void onStart(){
	super.onStart();
	// onViewCreated has already set activity, which restoreSettings needs. needsRebuild is cleared
	// before setupWheels so that method can set it again if the aperture wheel is missing.
	paused=false;
	restoreSettings();
	// The pager is consulted in onConfigurationChanged to decide whether to rebuild at once.
	pager=(ViewPager2)activity.findViewById(ViewIds.viewPager);
	needsRebuild=false;
	setupWheels();
	updateOutputs();
  }

  /**
   * Creates the helper and wheels against the current layout; runs again after a re-inflation.
   */
  private void setupWheels(){
    if((activity==null)||(calculator==null))return;
	spinnerHelper=new ViewHelper(activity,this,this,scale);
    chartView=new FocalLengthHelper(activity,((CameraData)calculator.camera.cameraEntry.getData()).focalEquiMode);
    // An existing timer is rebound to the new views instead of recreated, so a running countdown
    // survives a layout change.
    if(timerController==null)timerController=new CountdownAlarm(activity,ViewIds.image_countdown,ViewIds.progress_countdown,ViewIds.text_countdown);
	else timerController.rebind(activity,ViewIds.image_countdown,ViewIds.progress_countdown,ViewIds.text_countdown);
	AbstractWheel apertureWheel=spinnerHelper.setupSlider(ViewIds.wheel_aperture,LayoutIds.wheel_text_item,selectedIndices[0],new StringWheelAdapter(appContext,calculator.apertureLabels));
	// The ISO wheel reuses this flag, so its listeners are added only together with the aperture
	// wheel's.
	final boolean bind=apertureWheel!=boundWheel;
	boundWheel=apertureWheel;
	if(apertureWheel!=null&&bind){
	  apertureWheel.addChangingListener((wheel,oldValue,newValue)->onApertureScrolled(wheel,oldValue,newValue));
	  apertureWheel.addScrollingListener(new OnWheelScrollListener(){
		  @Override
		  public void onScrollingFinished(AbstractWheel wheel){
			scrolling=false;
			selectedIndices[0]=wheel.getCurrentItem();
			updateOutputs();
		  }
		@Override
		public void onScrollingStarted(AbstractWheel wheel){
		  scrolling=true;
		}
	  });
	  apertureWheel.addClickingListener((wheel,clickedValue)->onApertureClicked(wheel,clickedValue));
	}
	else if(apertureWheel==null)needsRebuild=true;
	AbstractWheel isoWheel=spinnerHelper.setupSlider(ViewIds.wheel_iso,LayoutIds.wheel_text_item,selectedIndices[1],new StringWheelAdapter(appContext,calculator.isoLabels));
	if(isoWheel!=null&&bind){
	  isoWheel.addChangingListener((wheel,oldValue,newValue)->onIsoScrolled(wheel,oldValue,newValue));
	  isoWheel.addScrollingListener(new OnWheelScrollListener(){
		@Override
		public void onScrollingFinished(AbstractWheel wheel){
		  scrolling=false;
  		  selectedIndices[1]=wheel.getCurrentItem();
		  updateOutputs();
		}
		@Override
		public void onScrollingStarted(AbstractWheel wheel){
  		  scrolling=true;
  		}
	  });
	  isoWheel.addClickingListener((wheel,clickedValue)->onIsoClicked(wheel,clickedValue));
	}
    // ENABLE LISTENERS
	spinnerHelper.setImageResWithListeners(ViewIds.image_moon_weather,weatherLabelIds[weatherIndex],true,false);
    spinnerHelper.setListenersEnabled(ViewIds.image_countdown,true,true);
    spinnerHelper.setClickListenerEnabled(ViewIds.text_countdown,true);
    spinnerHelper.setClickListenerEnabled(ViewIds.image_equivalent_exposure,true);
  }

  @Override
  public void onStop(){
    // Saves before the fragment stops.
    saveSettings();
	super.onStop();
  }

  @Override
  public void onResume(){
    paused=false;
    // Deferred rebuilds from a missing wheel or an off-page configuration change happen here.
    if(needsRebuild){
      setupWheels();
      needsRebuild=false;
    }
    updateOutputs();
    super.onResume();
  }
  
  @Override
  public void onDestroy(){
    // Releases the timer's resources when the fragment is destroyed.
    if(timerController!=null)timerController.release();
    super.onDestroy();
  }
  
  @Override
  public void onPause(){
	paused=true;
	super.onPause();
  }

  // Summary text of the current date, illumination and exposure
  public String buildInfoText(){
    String result="";
    final Calendar cal=Calendar.getInstance(astro.timeZone);
    result+="\n\n[ "+PhotoUtils.formatDateShort(cal)+" - "+PhotoUtils.formatTime(activity,cal)+" ]\n\n";
    result=result.concat(PhotoUtils.formatLocale(Locale.getDefault(),"%s %.1f%%\n",activity.getString(StringIds.moon_illumination),moonPercent));
    result=result.concat(PhotoUtils.formatLocale(Locale.getDefault(),"f/%.1f, ISO %d",chartView.effectiveValue,calculator.isoValues[selectedIndices[1]]));
    TextView tsc=(TextView)activity.findViewById(ViewIds.text_shutter_speed);
    result=result.concat(PhotoUtils.formatLocale(Locale.getDefault(),", \u231b %s (EV\u2081\u2080\u2080=%.1f)\n",tsc.getText(),evCompensationFor(moonPercent)));
    return result;
  }
  
  /**
   * Coordinates differing by more than 0.0001 in either axis count as a move and trigger a
   * recalculation.
   */
  public void checkLocationChanged(){
	if(!(PhotoUtils.isApproxEqual(lastLatitude,astro.latitude,0.0001))
		||!(PhotoUtils.isApproxEqual(lastLongitude,astro.longitude,0.0001))){
      lastLatitude=astro.latitude;
      lastLongitude=astro.longitude;
      updateOutputs();
	}
  }
  
  @Override
  public void onClick(View v){
    final int i=v.getId();
    if(i==ViewIds.image_moon_weather){
	  // Cycles clear, hazy, cloudy and back, doubling the shutter time at each step up.
	  weatherIndex=(weatherIndex+1)%3;
	  spinnerHelper.setImageResource(ViewIds.image_moon_weather,weatherLabelIds[weatherIndex]);
	  updateOutputs();
    }
    else if(i==ViewIds.image_countdown) {timerController.toggleView();}
    else if(i==ViewIds.text_countdown) {timerController.restartIfActive();}
    else if(i==ViewIds.image_equivalent_exposure){
      final Bundle args=new Bundle();
      // The raw aperture value is sent, not the crop-adjusted effective one.
      args.putDouble("SrcApertureValue",calculator.apertureValues[selectedIndices[0]]);
      args.putInt   ("SrcIsoValue",calculator.isoValues[selectedIndices[1]]);
      args.putDouble("SrcSpeedValue",shutterSpeed);
      final Intent intent = new Intent(activity, EquivalentExposureActivity.class);
      intent.putExtras(args);
      startActivity(intent);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
    final ViewGroup v=(ViewGroup)getView();
    if(v!=null){
      v.removeAllViewsInLayout();
      v.addView(onCreateView(activity.getLayoutInflater(),v,null));
      if(pager.getCurrentItem()==4){
        setupWheels();
        updateOutputs();
      }
      else needsRebuild=true;
    }
  }
  
  @Override
  public boolean onLongClick(View view){
    if(view.getId()==ViewIds.image_countdown){
      timerController.resumeTimer();
      return true;
    }
    return false;
  }

  /**
   * Seeds the last coordinates so checkLocationChanged reacts only to later changes, and supplies
   * astro so restoreSettings skips the moon screen's saved location.
   */
  public ExposureFragment3(float scale,CoordinateDisplay astro){
    this.scale=scale;
    this.astro=astro;
    lastLatitude=astro.latitude;
    lastLongitude=astro.longitude;
  }

}
