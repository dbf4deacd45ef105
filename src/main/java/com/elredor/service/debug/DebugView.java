/*
 * Builds and drives an on-screen debug overlay with two parts: a small bar of "name:value"
 * property labels with a status icon, and a full-screen tabbed log viewer with Close, Clear and
 * Actions buttons. Static entry points post work to the UI thread and forward it to one shared
 * instance, which init() creates and end() clears; only the four status-icon methods check whether
 * that instance or its views exist yet. Tapping the property bar calls nativeRequestLog through
 * showTabs, and native code answers by calling setLogEntries. That parses the strings, sorts them
 * into four lists by type and adds the tab layout to the root view. Action names registered with
 * addButton fill the Actions dialog, and choosing one closes the viewer and passes the name back
 * to native code.
 */
package com.elredor.service.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.GUIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the overlay's views and state on one instance reached through the static instance field.
 * Apart from the constructor and the listener field initialiser, every view is built in create(),
 * so instance methods that touch views need create() to have run first.
 */
public class DebugView {
	
	//Tab names.
	private static final String TAB_ID_WARNINGS = "warning";
	/**
	 * Tab tags for the warnings and errors tabs; the tab change listener compares the selected tag
	 * against these to decide whether to show the reminder dialog.
	 */
	private static final String TAB_ID_ERRORS = "error";
	
	//Layouts and views.
	private LinearLayout propertiesView = null;
	/**
	 * The application's root layout, captured in create(); both the property bar and the tab
	 * layout are added to it and removed from it.
	 */
	private ViewGroup rootView = null;
	private TabHost tabHost;
	private RelativeLayout tabLayout;
	/**
	 * Maps each property name to its label so that repeated setPropertyText calls update one
	 * TextView instead of adding another, and removeProperty can find it.
	 */
	private HashMap<String, TextView> propertiesMap = new HashMap<String,TextView>();
	private Button optionsButton = null;
	/**
	 * Action names in the order they were first added, without duplicates; null until create()
	 * runs.
	 */
	private ArrayList<String> actionNames = null;
	/**
	 * Corner of the root view for the property bar: 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right; any other value adds no placement rule.
	 */
	private int propertyLocation = 0;
	
	//Debug entries views.
	private ListView listConsole;
	/**
	 * The four list views stay the same objects for the life of the overlay; each new log only
	 * replaces their adapters.
	 */
	private ListView listAll;
	private ListView listWarnings;
	private ListView listErrors;
	
	//Data for image buttons.
	private ImageView menuImageView = null;
	/**
	 * The menu, warning and error icons sit on top of each other in one layout, so whichever one
	 * is VISIBLE is the one the user sees.
	 */
	private ImageView warningImageView = null;
	private ImageView errorImageView = null;
	/**
	 * Screen density (physical pixels per dp) captured in create() and used by fromdp.
	 */
	private float scale;
	/**
	 * Set once the first property label has been placed next to the icons; later labels go
	 * straight into propertiesView.
	 */
	private boolean errorAndWarningImagesAdded = false;
	/**
	 * Wraps the first property label together with the icon layout, which sits to the label's
	 * right.
	 */
	private RelativeLayout propertyErrorWarningImagesLayout = null;
	private RelativeLayout errorWarningImagesLayout = null;
	/**
	 * True between showLog and hideLog; the show-icon methods do nothing while it is false.
	 */
	private boolean shown = false;
	
	/**
	 * Icons are sized from 2% of the screen's longer side, for example 1920 px gives 38.4 px.
	 */
	private static final float SCREEN_SIZE_PERCENTAGE_FOR_IMAGES = 0.02f;
	
	//Errors and warnings images and content.
	private static final String MENU_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENBRjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCMDY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCMjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCMTY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4KS+mcvgAAAjxJREFUWAm9lzFrFkEQhr8kaoiCdhYpTGM6QUGIH4iVWiSgtf4E64i/wt4fkNbKxkKsRNAioGCpFpY2QQtDNMn5PPvNHPeJVt7uwHszN7vMOzc7u8tNJkjXdavgKdgHyvFMjfrMmHLItSr3AsZp9GtwBci4gGCOL8SeELsjsgTvwPVFHveB5D+BE1RVZBBbLjnvmcDFYJO5HnuQBEfyrJ/A8TnGjtGuE4mWMoV7ptL/p3ZU39zkeDFOzs95EVsu5ZMzzmC8AZf0NJQPcE1L5iRxgZfH4AY4BbJRMEeTjOn6vwIPqcYXK7CIUUqCfZ4Bl6WmHML3VQK5C5EG+Os61shEriSfI01nDdJhzKy4vuwBteXI7nSsphQuEun+uYVqsmdsl2JYgQcMbIJlYMfWEPkOwHPwpFRAFjLZAa1lR2678Q76GTgCuVcxq0lyLMFw1z0/DSob8GTYtdUvCExgagJ7wWYCtdY+KHqVu23PJVjD/R6cAznQz6xkuA2/gcslPkncAh9BK5HrtuT9XYDjLO9XgZdRTfEy2mULfoezvwtsiKYCeeEsB5HMOLRbJXKUh9Dw6jWBVrtgniu+3kI0k+QcLoENeBOsgDytxkwoY+4T9CVLsNsHJ5tt0Fq2TcBtuIF+G9kc6gu7lrIS2XsbGlvB5P6sfQYEVfkJkmvLg6BV5yf5nHYJruHxv0CxCrPTqbyO/vBjRVZ6dhOTxKPWHSinn9c3XFTCC8K/5VyWftzJ/yHDeD+I84JtWBr/N6GsE5XEhW7OAAAAAElFTkSuQmCC";
	/**
	 * Base64 image data, decoded into a Bitmap in create().
	 */
	private static final String WARNING_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACUAAAAhCAYAAABeD2IVAAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCNzY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCODY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo3NzVBRTI2OTY0MjAxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo3NzVBRTI2ODY0MjAxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4K8CAPjgAABXRJREFUWAmlWN1rXEUUPzN3kzS1sZWC+Fk1rR8FRfGLVqvGNtmkAfFB6mcfVHwWbW2DL81Srf+D7xaRPmtLQKkfIH0oKtgHFRFBJNYXKWi6u/fO8XfmzNy9m9zs7t0M3Dt3zsyc85sz5/xmdok2UJgPJTKdefZBdvU/uHXgEW2rfAOqh5/KTMaDcPVPmZ9lADuroFQ+rGY77ETmqZoxcFI6+xyZZJ7cShv1HPPMIS9H/7C6/UqrThYPecO/HByjyew7snY3OddGPYL6J7KtB4w5fzWOq6p/SE9N+ViiXdmbZGsCKIVhAZSifTe50bcUSBhXEVVlUMwNCy+kzPtvJkfvEmXYQ9KAJ6kzgbDAfPAWHdeobKPyBKJLuuWudgJeuY4cp9hKL8PLSBvybZSli+qgML6CtyrFlFCAMWcybs0+SglfCHYYdVGPtkViaI8xSxfivEFxVfTUGecV1/h9eEM+Za/EvACJDz4hN+hnc0oaRGGeNvq+BwbVoYDp55H6M9geAZh4SIgyKj4idymA2QOc1l+oShFFt6+7gpjaALYJmfU9Uh8Z5sRLEuBSN8UtcFrcyk2QMcZZxNjPZK+AIr5diXrQ17MM6KkppQBJdZ/yngKILMRMX0C2k+zIbrLZJMDWYbEFzwGQcFdyF7ktbyuKoKcnJKjt0490DxTwX/1WbNWCOAbuUJAy2cJF5rNlPL8b8/lfVKv9rVJxmozzYXecV6Z3DEoRfUHlFDBmTiB4t3kKkOAO5x4MTwjweDhT6rZDFo+YSBFbadQuCspcnzZK3z1BxVTm1vQehMsbCF5Rol7y0ei9cQ3ReeiJGcbjPuh9l7cpQS8efZ3bc3s9pYTbRSkiCHuCyg1ZewoZJzoiBXT0MQHUeGc7jbR9YQlsfMmDeRiSuIEoYl1QHQqov0hJsp9cJoA6xr2x6KnM3xg8FBJQHTcGGbyF+SZ5mtOZl/pRRCkoTV053/aOQ/9JSTEUbykYKVabiVyMIRmGtoKC8WJBC3qMOcn8zGYN+nKdpaCIptQjbuII0v1Of/qvv9WyLwASiuEtEVQUhVooQs7FXeSaR1QW7KwZuEqQUwBP70DXcQ2jrm1bNQOZ1nQAEkvuqSgo1liARAEdY56/bT2KKPFUvAWYBlZ1rT/1w9KL2v039hkloTHb8ZSPKe317+5XpAjozRratfYW0QUqp4B2/TEcEa91UUC38mIroTSb6AhM9Fp3RHUGJKwU8Sq3Zx4vo4guUDkFGEbq+q61FNBRTixHshzEeuaFHh4pDCn7lAnQC/2m/BaRr0YpQDJu9mVMOF1CAWUGVMZ0Dnn0J6wAJu+Dl+/hzOH4Kc+uoCjDuZhQlh02taXT0b70eVDx9JZUJW7+gCsHMsR5PwQFpRUiio21ujDnfsSg7YjDG8O2l84pCJ3eItyvcNr9uAz+G3GE7YsUcPUozjcBJOfJqq0tqPOfxhnZOucuU9s9bJKl+/DcBA8vwpiMkEX1KpEidpIzR3Wg4sBBGm4BPHc7HHdsAAoIhiSihDPNh2Z06SLzQxpLtvkBgP7mvdAfWKSId3ilfkekCCwpUoBrwPUTPSkgwOmqLC9re7KWx4WhyyEyuoaWNAJFJBP4gdbQ/kuSCAiM9vQ+qiVfA5AnHojyBNCBpW8NVM7OGrs0H0cw1+/Fxl3E5o+iFn39dKlNzeInjDn3jYJy9S9xWD5ZKeMUhVx5Ja4+Qch/DNH1ZHkBiYI46Z8ocSGo4wK/wgKfMrjYv0KJ/QhKcM/uF9wFNfknFmoTxFN0CmrHraBLvZCP7fkh2ThGmTts8E/JP2TGtvaPyV4KI6BeYwbpQ4i75pUa3P4euOkGTAENyC+SYYv8ktnofElns/w/YddGOOgi7hUAAAAASUVORK5CYII=";
	private static final String ERROR_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCMzY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCNDY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCNjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCNTY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4KedZdVQAAB+FJREFUWAmVmG2sVMUZx2fO7uUGGgo3IQraNK0khooxQWKtvVjh7gVqi4FSrlap1cTG2kabGJMmfrGbGk1aG5u0TRMTbaKEUkAgbUhUYL1USSjRqw2GQPlqhDZ84IMWC3f3jL//M2f2nt09cnWS2TPnmeflP8/LzJz1bpYWms1MLL7ZzPUMa9de5fJ8rQth1Hm/HNJS+iLN0T6if8DcKeaOMZ70rdZbmlALq1fX/eHD7fhW/euryZFaVgCQUQz9jP4dV6stxKADGFZC7BIRrdzbbSbdFP15d+HCS/7o0Y8hxAUiLZH+VgkIIe8mJjK/e3cnjI0txciv6d8HiHOdjgDw42RMyqUj6QnwBeY1p143GYFst0/z/gQe28nThYmJmvRrXG5JUZcmMBClzIVG4z4ef3D1+nwUiiYFtYKH4axNMvJEcFlWN815vgNdDxK6j8oRSJp6ABWGpERgnmZ1jxdhUdxxT9cTYvm8LQKr12sAOo7uDf7Agff7QVk8pVlgkgXC9CxeeZzw5Lhfiur07nzi+5xP2coAMw2YG9B9GDBfUpIrfElXF5DlDLjwzGNuaOhRBBUegZjhSVIxdJVJOcNi4TVvl2jSNwQYgbqG/rdwyy1zLVcLO2YsJVgYH19NnH8LGKAolSq90kFRjZyQ7EBSQlNi58YT5auAR1D1+o1u3rw/IeNcs2kPSsJSLYTly+e4K6+cIlTXswJLXuOY+dFqA4Yy5o8yvoLxUsbKL4VUTTwesNoS3mG8HO3DRVV2wyJG2oy+dnuzf/31fXJMplDZ9OLFDxMqgUkJbOTiR8IdwArMXyndb2LkNsYnoQnMND0a0GuePwPPSp73wKclC0y/NxUBbRE83K8sudkG4l4zOjof4iNWUX05Y+wRTJ1QCszd0sCKPgBMA9q/8dQQpLYBbrcF5hfGMzm5F4ObLwOqhk0t9Hp03CWZ6J158zZB+IpNJppmaSwjNy90OrsSGB0ntqLXXjtLeMaQO+WGh4cA1wXT5SEUeGhLF5Tyq7r9pLCH3xqNfRjdhMJyPmg+t+TN8z2u1ZoAXEgFoMm0h1AMX2PmewB+2ugsyhZS5mk0fsDrS3R5U45XyNTSuI1TVviwatUIqzvNKhahNE0aIy/UGnLer/AHD/4r3H77sH/llYumpviRJ9LBa0Lijka6bGHlyiE/NTXN/raTPL2zYuEKd52c/Hnm5s69AUmB6SooBlKcR/XhKfMGYMqbmPgERsBFtwX0g9EJLzCNxq14ey1GJdZfcaIhGW7O+LkWV+lVnMmNelfLyA/tKTrh95o3dOAWV5LIYkJBm9uAZ4rrBiH9Brz7WdwI9pRDVXak7joBWmL7hrxR3bTdy6V3uDff3COW5JVq9ki1XNOx0GjchI1XsfHFqqIpdHh4NLw6A7VKXq0fdaTGX5W8QG3CwH7zlBz8KTJdT65ZczPihwGzoABTGSrTEwHNj2VfNl09FvwE+DzbvC2nmrVEzbKPefuwoHwWmaCQzSYgRdqLdG34M6V9r3IF4kA1JSgWUl3AWq3j0L6Fd86Qg9rRta0MNOkzbYAXoDMIiGnAW7Yk3QAjmBcx8IAYoWufsWm9VzU7wZXUrZa2lHFsnC1AVeVqAnRGIE6XSrHHCEZV9krq7Si+X4aL/OlRipAXXU/xpGZ3HYE6dOgkC/82ds6avsHdWhuwxE5k7tKl92A6R0960lPgVPbAyp8UkcqZU94EjaaNkSnR9awEJTmFz/tDeElcPQtCTzQewrHMHzlyHoYjxth7IospIvf+N0XlXCpvjLZZamMcG/u63TKj5iBegVWz8t+9+xLz92LnbrwtcrnatHDl5zTzk4aMUv4hgLbh0qp7kBJaYdvHKjdLm4E6d85bSNatW4bcIY6fq93Fiy/A8+MuDwPLJZ1j3u8QnaZrcRcw7/HCl+f/ILSrI6B1674QOp33fJZ9lfDInWUBKYlnTbv9MgYnRFBjIdfymGQxVwHqIufUsJue7oIynrGxCfJjl8YAqVpwArQVQH/JzKUHDvzPh/D7IrH646tyShvjFo6BXcoTO+GdaxVgFAeB0d3mAYA+b/bHx+/EM7OD6XSOu5ER+16bucJSDSifouuLYGAlCjTu1LmmW+O7vC5mvISxwGiPURMbGVHzePoUHtFH5tCneEa8+l5TOmz0k5N/l3OsQsxL+uYO4acYMJUo6vGUxVahFFjuLSgSGDEnMJKLbPp88n4Z77r7SE85iXm1pjRQFT9nYFSt8YCOs6XL1qMYfBbUdq3AQoGlUBMfAiJ6f66VmcSj+Sr5acDohvm2mzNnle5YSgMYZ7LdKgYFJNbvYHxG6AtNPZ4qLGrFlwMjNvH0g1GY9E0mMKfx8kYDo2OmCHePQEIpbewbvwRUE5fyEpQnVQbE+lmb5QI6a4R6CkAbcMJ/UmSSkh5AIgqUnkJMtWxl+EeULESBViel6WbIcNYmGXm4/GfDNnf+/EPcIi/0g5G2AbcLiCYs0Vut7axmBWB2EmEPMP2DoVjLiLwWjQm8hCQbi0HANe8JT83kOp1TeHsLKfEjA6MwqZD6mnmjj9Z9La8grFkzSswfwvR3MTLCGDgWzhk4gqoeD0ogtQVYf1i9wMJeBMD/7VhpNhUBzQ20ywISdzqX0qEa1q9fgqHbMKx/1G6E5cv0BXSVuP7S+y9zJ3j+ExBvUNICZK28wETrf34CoGzrlYVsZdkAAAAASUVORK5CYII=";
	
	/**
	 * Shared instance used by every static method; set by init() and cleared by end().
	 */
	private static DebugView instance = null;

	//Bridge methods//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void removePropertyView(final String propertyName){

		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.removeProperty(propertyName);
		    }
   		});
	}
	
	/**
	 * Creates or updates one property label on the UI thread; see setPropertyText.
	 */
	public static void setPropertyView(final String propertyName, final String propertyValue){

		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.setPropertyText(propertyName,propertyValue);
		    }
   		});
	}
	
	/**
	 * Moves the property bar to another corner on the UI thread; see setPropertiesLocation.
	 */
	public static void setPropertiesLocationView(final int location){

		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.setPropertiesLocation(location);
		    }
   		});
	}
	
	/**
	 * Attaches the property bar to the root view on the UI thread.
	 */
	public static void showDebugView(){
		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.showLog();
		    }
   		});
	}
	
	/**
	 * Use this method to hide the log overlay
	 */
	public static void hideDebugView(){
		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.hideLog();
		    }
   		});
	}
	
	/**
	 * The checks run on the calling thread before posting, so nothing is queued before create()
	 * has built the icons or while the bar is hidden. The error icon replaces both the menu and
	 * warning icons.
	 */
	public static void showErrorImage(){
		//Update GUI on the ui thread.
		if(instance!=null && instance.shown && instance.errorImageView != null){
			NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	//Hide the menu and warning images.
			    	instance.menuImageView.setVisibility(View.INVISIBLE);
			    	instance.warningImageView.setVisibility(View.INVISIBLE);
			    	//Show the error image.
			    	instance.errorImageView.setVisibility(View.VISIBLE);
			    }
	   		});
		}
	}
	
	/**
	 * Unlike showErrorImage this does not require the bar to be shown, so the icons can be reset
	 * while hidden.
	 */
	public static void hideErrorImage(){
		//Update GUI on the ui thread.
		if(instance!=null &&  instance.errorImageView != null){
			NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	//Hide the error image.
			    	instance.errorImageView.setVisibility(View.INVISIBLE);
			    	//If the warning image is hidden, then show the menu image.
			    	if(instance.warningImageView.getVisibility() != View.VISIBLE){
			    		// The menu icon comes back only if no warning icon is being shown, so a
			    		// pending warning stays visible after the error clears.
			    		instance.menuImageView.setVisibility(View.VISIBLE);
			    	}
			    }
	   		});
		}
	}
	
	/**
	 * Skipped entirely while the error icon is up, because an error takes priority over a warning.
	 */
	public static void showWarningImage(){
		//Update GUI on the ui thread.
		if(instance!=null && instance.shown && instance.warningImageView != null && (instance.errorImageView.getVisibility() == View.INVISIBLE)){
			NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	//Hide the menu image.
			    	instance.menuImageView.setVisibility(View.INVISIBLE);
			    	//If the error image isn't being shown, the show the warnings image.
			    	if(instance.errorImageView.getVisibility() != View.VISIBLE){
			    		// Checked again on the UI thread, since showErrorImage may have run
			    		// between posting and running this.
			    		instance.warningImageView.setVisibility(View.VISIBLE);
			    	}
			    }
	   		});
		}
	}
	
	/**
	 * Hides the warning icon and restores the menu icon unless an error icon is showing.
	 */
	public static void hideWarningImage(){
		//Update GUI on the ui thread.
		if(instance!=null && instance.warningImageView != null){
			NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	//Hide the warnings image.
			    	instance.warningImageView.setVisibility(View.INVISIBLE);
			    	//If the error image is hidden, then show the menu image.
			    	if(instance.errorImageView.getVisibility() != View.VISIBLE){
			    		instance.menuImageView.setVisibility(View.VISIBLE);
			    	}
			    }
	   		});
		}
	}
	
	/**
	 * Registers a name for the Actions dialog; the list is only read when the dialog opens, so
	 * names added later appear the next time it opens.
	 */
	public static void addButton(final String name){
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	//Avoid duplicated actions.
		    	if(!DebugView.instance.actionNames.contains(name)){
		    		DebugView.instance.actionNames.add(name);
		    	}
		    }
   		});
	}

	/**
	 * The instance is assigned right away on the calling thread, but its views are built later on
	 * the UI thread. Bridge calls posted after this are queued behind create(), so they find the
	 * views in place.
	 */
	public static void init(){
		//Create debug service view object.
		DebugView.instance = new DebugView();
		
		//Update GUI on the ui thread.
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	instance.create();
		    }
   		});
	}

	/**
	 * Only drops the shared reference; views already added to the root view are not removed here.
	 */
	public static void end(){
		instance = null;
	}

	/**
	 * Receives the name of the action the user picked in the Actions dialog.
	 */
	public static native void nativeButtonCallback(String text);
	
	/**
	 * Runs on the calling thread and adds views, so it has to be called on the UI thread.
	 */
	public static void setLogEntries(String[] entries){
		//Set entries.
		instance.showTabActivityWithEntries(entries);
	}
	
	/**
	 * Asks native code for the log again; the answer arrives through setLogEntries.
	 */
	public static void refresh(){
		instance.showTabs();
	}

	/**
	 * Request a log to be displayed. The log will come to the method setLogEntries.
	 */
	public static native void nativeRequestLog();
	
	/**
	 * Called by the Clear button after the on-screen lists have been emptied.
	 */
	public static native void nativeClearLog();
	
	/**
	 * Reads the stored opt-out flag for the error and warning reminder dialog.
	 */
	private native boolean nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain();
	
	/**
	 * Stores the opt-out chosen with the dialog's negative button.
	 */
	private native void nativeDoNotShowDebugServiceViewErrorWarningMessageAgain();
	
	private native String nativeGetErrorAndWarningMessage();
	
	//Instance specific methods////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public DebugView(){

	}
	
	/**
	 * Built when the object is constructed, but actionNames is null until create(). The button that
	 * uses this listener only exists after create(), so the listener cannot run earlier.
	 */
	private OnClickListener actionsMenuListener = new OnClickListener() {

		// Shows a dialog listing the registered action names; tapping one closes the log viewer
		// and reports the name to native code.
		@Override
		public void onClick(View view) {
	
			AlertDialog.Builder builder = new AlertDialog.Builder(NativeApplication.getInstance().getActivity());
			builder.setTitle("DebugView actions");
			
			// The item array is a snapshot taken when the dialog opens. Because actionNames is
			// append-only, the chosen index still maps to the same name when it is looked up
			// later.
			builder.setItems(actionNames.toArray(new String[actionNames.size()]),new DialogInterface.OnClickListener() {
			    // The log viewer is removed on the UI thread before the callback is handed to
			    // processEvent, so it is already closed when native code handles the action.
			    public void onClick(DialogInterface dialog, final int index) {
			        // The 'index' parameter is the index of the selected item
			
					//Remove tab layout.
					instance.rootView.removeView(instance.tabLayout);
					
			    	//Inform native layer.
			    	NativeApplication.getInstance().processEvent(new Runnable() {
						
						@Override
						public void run() {
							nativeButtonCallback(actionNames.get(index));
						}
					});
			    }
			}).show();
		}
	};
	
	/**
	 * Builds every view once: the property bar, the tab layout with its three buttons, the three
	 * status icons and the tab host with four list tabs. Most other instance methods read fields
	 * set here, so it must run before them and must run on the UI thread.
	 */
	public void create(){
		//Get current activity.
		final Activity currentActivity = NativeApplication.getInstance().getActivity();
		
		// Calculate ratio of logical pixel units to physical pixels.
		scale = currentActivity.getResources().getDisplayMetrics().density;

		//Get root view.
		rootView = NativeApplication.getInstance().getLayout();

		//Create errors and warnings view.
		propertiesView = new LinearLayout(currentActivity);
		propertiesView.setBackgroundColor(Color.BLACK);
		// Padding is set in raw pixels, not dp.
		int margin = 5;
		propertiesView.setPadding(margin, margin, margin, margin);
		propertiesView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		//DebugView view.
		tabLayout= new RelativeLayout(currentActivity);
		tabLayout.setBackgroundColor(Color.BLACK);
		// The tab layout fills its parent so that the viewer covers the whole screen when added.
		tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//Add close button.
		Button closeButton = new Button(currentActivity);
		closeButton.setText("Close");
		// Close removes only the tab layout; the property bar stays on screen.
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Remove debug view.
				rootView.removeView(tabLayout);
			}
		});
		// These ids are used by the RIGHT_OF and BELOW rules below; they only need to be unique
		// among the tab layout's children.
		closeButton.setId(1);
		LayoutParams closeButtonParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tabLayout.addView(closeButton, closeButtonParams);
		
		//Add clear button.
		Button clearButton = new Button(currentActivity);
		clearButton.setText("Clear");
		//Add listener.
		clearButton.setOnClickListener(new OnClickListener() {
			
			// The lists are emptied on screen first, then native code is told to clear its log, so
			// the next request returns only newer entries.
			@Override
			public void onClick(View v) {
				//Clear entries.
				setTabHostLogEntries(new String[0]);
				
				//Notify native code to clear the log.
				nativeClearLog();
			}
		});
		clearButton.setId(2);
		LayoutParams clearButtonParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		clearButtonParams.addRule(RelativeLayout.RIGHT_OF,closeButton.getId());
		tabLayout.addView(clearButton, clearButtonParams);

		//Create actions list.
		actionNames = new ArrayList<String>();
		
		//Add options button.
		optionsButton = new Button(currentActivity);
		optionsButton.setText("Actions");
		optionsButton.setOnClickListener(actionsMenuListener);
		LayoutParams optionsButtonParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Actions sits on the right while Close and Clear sit on the left.
		optionsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tabLayout.addView(optionsButton, optionsButtonParams);

		
		//Get menu image.
		byte[] menuImageData = Base64.decode(MENU_IMAGE_BASE64,Base64.DEFAULT);
		// Decodes the Base64 text to bytes, then to a Bitmap.
		final Bitmap menuImage = BitmapFactory.decodeByteArray(menuImageData, 0, menuImageData.length);	
		
		//Get warning image.
		byte[] imageData = Base64.decode(WARNING_IMAGE_BASE64,Base64.DEFAULT);
		final Bitmap warningImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		
		//Get error image.
		imageData = Base64.decode(ERROR_IMAGE_BASE64,Base64.DEFAULT);
		final Bitmap errorImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		
		//Create image views.
		menuImageView = new ImageView(currentActivity);
		menuImageView.setImageBitmap(menuImage);
		// The menu icon starts visible and the warning and error icons start hidden, so with no
		// problems reported only the menu icon shows.
		menuImageView.setVisibility(View.VISIBLE);

		warningImageView = new ImageView(currentActivity);
		warningImageView.setImageBitmap(warningImage);
		warningImageView.setVisibility(View.INVISIBLE);
		
		errorImageView = new ImageView(currentActivity);
		errorImageView.setImageBitmap(errorImage);
		errorImageView.setVisibility(View.INVISIBLE);
		
		propertyErrorWarningImagesLayout = new RelativeLayout(currentActivity);
		errorWarningImagesLayout = new RelativeLayout(currentActivity);
		
		//Calculate screen size for the images.
		int displayWidth = NativeApplication.getInstance().getWidth();
		int displayHeight = NativeApplication.getInstance().getHeight();
		
		//Calculate if is landscape or portrait.
		boolean landscape = displayWidth > displayHeight;
		// The longer screen side is used, so the icon size does not change with orientation.
		int size = landscape ? displayWidth : displayHeight;
		
		//Calculate size of the debug images.
		float sizeOfLogImages = SCREEN_SIZE_PERCENTAGE_FOR_IMAGES*size;

		//Set size for menu image.
		int menuImageWidth = menuImage.getWidth();
		int menuImageHeight = menuImage.getHeight();
		// The image side measured is the width in landscape and the height in portrait, matching
		// the screen side chosen above.
		int menuImageMinimumSize = landscape ? menuImageWidth : menuImageHeight;
		
		// Only enlarges: with a 38.4 px target and a 20 px image side the scale is 1.92, giving a
		// minimum size of 38 px after the cast; a scale at or below 1 leaves the image at its own
		// size.
		float menuImageScale = sizeOfLogImages/menuImageMinimumSize;
		if(menuImageScale > 1){
			menuImageView.setMinimumWidth((int)(menuImageWidth*menuImageScale));
			menuImageView.setMinimumHeight((int)(menuImageHeight*menuImageScale));
		}
		
		//Set size for error image.
		int errorImageWidth = errorImage.getWidth();
		int errorImageHeight = errorImage.getHeight();
		int errorImageMinimumSize = landscape ? errorImageWidth : errorImageHeight;
		
		float errorImageScale = sizeOfLogImages/errorImageMinimumSize;
		if(errorImageScale > 1){
			errorImageView.setMinimumWidth((int)(errorImageWidth*errorImageScale));
			errorImageView.setMinimumHeight((int)(errorImageHeight*errorImageScale));
		}
		
		//Set size for warning image.
		int warningImageWidth = warningImage.getWidth();
		int warningImageHeight = warningImage.getHeight();
		int warningImageMinimumSize = landscape ? warningImageWidth : warningImageHeight;
		
		float warningImageScale = sizeOfLogImages/warningImageMinimumSize;
		if(warningImageScale > 1){
			warningImageView.setMinimumWidth((int)(warningImageWidth*warningImageScale));
			warningImageView.setMinimumHeight((int)(warningImageHeight*warningImageScale));
		}
		
		// Added with no layout rules, so all three icons overlap at the layout's top-left corner.
		errorWarningImagesLayout.addView(menuImageView);
		errorWarningImagesLayout.addView(warningImageView);
		errorWarningImagesLayout.addView(errorImageView);

		//Create tab host.
		tabHost = new TabHost(currentActivity, null);
		
		//Create tab widget.
		TabWidget widget = new TabWidget(currentActivity);
		// TabHost.setup() finds its strip and content frame by these framework ids, so both
		// children must be added before setup() runs.
		widget.setId(android.R.id.tabs);
		// Tab strip height is fixed at 120 px.
		tabHost.addView(widget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120));
		
		//Create tab content.
		FrameLayout frameLayout = new FrameLayout(currentActivity);
		frameLayout.setId(android.R.id.tabcontent);
		// TabHost lays its children over each other, so this 120 px top padding keeps the content
		// below the 120 px tab strip.
		frameLayout.setPadding(0, 120, 0, 0);
		tabHost.addView(frameLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//Setup tab host.
		tabHost.setup();

		//Create debug list views.
		listAll = createListLayout(currentActivity);
		// These lists start with empty adapters, so the tabs can be shown before any log arrives.
		listConsole = createListLayout(currentActivity);
		listWarnings = createListLayout(currentActivity);
		listErrors = createListLayout(currentActivity);

		//Add tab specs.
		//All.
		TabSpec allTab = tabHost.newTabSpec("all");
		allTab.setIndicator("All");
		allTab.setContent(new TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				// Each factory returns the same prebuilt list, so later adapter swaps on that list
				// appear in the tab.
				return listAll;
			}
		});
		tabHost.addTab(allTab);
		
		//Console.
		TabSpec consoleTab = tabHost.newTabSpec("console");
		consoleTab.setIndicator("Console");
		consoleTab.setContent(new TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return listConsole;
			}
		});
		tabHost.addTab(consoleTab);
		
		//Warnings.
		TabSpec warningsTab = tabHost.newTabSpec(TAB_ID_WARNINGS);
		warningsTab.setIndicator("Warnings");
		warningsTab.setContent(new TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return listWarnings;
			}
		});
		tabHost.addTab(warningsTab);
		
		//Errors.
		TabSpec errorsTab = tabHost.newTabSpec(TAB_ID_ERRORS);
		errorsTab.setIndicator("Errors");
		errorsTab.setContent(new TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return listErrors;
			}
		});
		tabHost.addTab(errorsTab);
		
		// Placed below the Close button by its id so the tabs do not cover the buttons.
		LayoutParams tabHostParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		tabHostParams.addRule(RelativeLayout.BELOW,closeButton.getId());
		tabLayout.addView(tabHost, tabHostParams);
	}

	/**
	 * Returns a list with an empty string adapter; setTabHostLogEntries later swaps it for a
	 * DebugListAdapter.
	 */
	public ListView createListLayout(final Context context){
		ListView view = new ListView(context);
		view.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,new String[0]));
		return view;
	}
	
	/**
	 * Converts dp to pixels and rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, plus 0.5
	 * gives 11.
	 */
	public int fromdp(int dp){
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * Does nothing if the bar is not attached, and shown stays as it was in that case.
	 */
	public void hideLog(){
		if(propertiesView.getParent() != null){
			rootView.removeView(propertiesView);
			shown = false;
		}
	}

	/**
	 * A label is normally a direct child of propertiesView. The first label sits inside the
	 * wrapper with the icons, so in that case the wrapper is removed, and the icons with it.
	 */
	public void removeProperty(String propertyName){
		if(propertiesView != null){
			View property = propertiesMap.get(propertyName);
			if(property != null){
				View parent = property;
				if(property.getParent() != propertiesView){
					parent = (View)property.getParent();
				}
				
				propertiesView.removeView(parent);
				
				// Removing the map entry lets a later setPropertyText with the same name create a
				// new label.
				propertiesMap.remove(propertyName);
			}
		}
	}
	
	/**
	 * The new location is always stored. The bar is re-added only when the value changed and the
	 * bar is attached; for example 0 to 3 moves it from top-left to bottom-right, while a hidden
	 * bar picks up the new corner on its next showLog.
	 */
	public void setPropertiesLocation(int location){
		int previousLocation = propertyLocation;
		propertyLocation = location;
		
		if(previousLocation != propertyLocation && propertiesView!=null && propertiesView.getParent() != null){
			hideLog();
			showLog();
		}
	}

	/**
	 * Reuses the label stored for the name or creates one. The first label ever created goes into
	 * the wrapper next to the icons, and later ones are appended to propertiesView, which lays
	 * them out side by side. Tapping anywhere on the bar requests the log.
	 */
	public void setPropertyText(String propertyName, String propertyValue){
		if(propertiesView!= null){
			TextView property = propertiesMap.get(propertyName);
			if(property == null){
				property = new TextView(NativeApplication.getInstance().getActivity());
				property.setClickable(false);
				property.setBackgroundColor(Color.TRANSPARENT);
				property.setPadding(5, 0, 10, 0);
				
				//Show tab layout.
				propertiesView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTabs();
					}
				});
				property.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				
				//If images haven't been added, then add them.
				if(!errorAndWarningImagesAdded){
					// The id lets the icon layout be placed RIGHT_OF this label within the
					// wrapper.
					property.setId(666);
					errorAndWarningImagesAdded = true;
					propertyErrorWarningImagesLayout.addView(property);
					
					//Add parent layout for property view and the error and warning images.
					LayoutParams errorWarningImagesParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					errorWarningImagesParams.addRule(RelativeLayout.RIGHT_OF,property.getId());
					errorWarningImagesParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// Right padding keeps the icons from touching the edge of the bar.
					propertyErrorWarningImagesLayout.setPadding(0, 0, 10, 0);
					propertyErrorWarningImagesLayout.addView(errorWarningImagesLayout,errorWarningImagesParams);
					
					//Add to properties view.
					propertiesView.addView(propertyErrorWarningImagesLayout);
				}
				else{
					//Add views.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Later labels are centred vertically against the taller wrapper at the start
					// of the bar.
					params.gravity = Gravity.CENTER_VERTICAL;
					propertiesView.addView(property,params);
				}
				
				//Add to property map.
				propertiesMap.put(propertyName, property);

			}
			
			// Style is applied on every update, not only on creation.
			property.setTextColor(Color.WHITE);
			property.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			// Shown as name, a colon and value, for example "fps" and "60" give "fps:60".
			property.setText(propertyName+":"+propertyValue);
		}
	}

	/**
	 * Parses each string into a DebugEntry and rebuilds all four lists from scratch. The array is
	 * walked from the end, so the last entry appears at the top. For example, entries a (type 1)
	 * and b (type 3) give All [b, a], Console [a] and Errors [b].
	 */
	public void setTabHostLogEntries(String[] entries){
		//Get current activity.
		Activity currentActivity = NativeApplication.getInstance().getActivity();
		
		//Create debug entries.
		ArrayList<DebugEntry> allEntryItems = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> consoleEntryItems = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> warningsEntryItems = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> errorsEntryItems = new ArrayList<DebugEntry>();
		
		//Add entries.
		for(int i = entries.length - 1; i>=0;i--){
			// Every entry goes into All; types 1, 2 and 3 also go into Console, Warnings and
			// Errors, and any other type appears only in All.
			DebugEntry debugEntry = new DebugEntry(entries[i]);
			
			allEntryItems.add(debugEntry);
			//Set content for proper tab.
			if(debugEntry.logType == 1){
				consoleEntryItems.add(debugEntry);
			}
			else if(debugEntry.logType == 2){
				warningsEntryItems.add(debugEntry);
			}
			else if(debugEntry.logType == 3){
				errorsEntryItems.add(debugEntry);
			}
		}

		//Set adapters.
		listAll.setAdapter(new DebugListAdapter(currentActivity,allEntryItems));
		// New adapters replace the old ones, so entries from an earlier log are gone.
		listConsole.setAdapter(new DebugListAdapter(currentActivity,consoleEntryItems));
		listWarnings.setAdapter(new DebugListAdapter(currentActivity,warningsEntryItems));
		listErrors.setAdapter(new DebugListAdapter(currentActivity,errorsEntryItems));

		//Add tab change listener.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				//The native message is requested but a fixed message is shown, only if the user hasn't asked not to be reminded.
				nativeGetErrorAndWarningMessage();
				String message = "If you are experiencing warnings/errors or a black screen during a Canvas+ execution, remember that this technology is only able to render HTML5 Canvas elements. Please, contact Examplesoft to fully understand the advantages and limitations of Canvas+.";
				// The opt-out flag is read from native code on every tab change, so a "Don't
				// remind me again" choice applies from the next switch.
				if(!nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain() && (message != null && !message.equals(""))){
					//Check if tab is error tab and there are errors, or if tab is warning tab and there are warnings.
					if((tabId.equals(TAB_ID_ERRORS) && ((DebugListAdapter)listErrors.getAdapter()).getEntriesSize() > 0) ||
					   (tabId.equals(TAB_ID_WARNINGS) && ((DebugListAdapter)listWarnings.getAdapter()).getEntriesSize() > 0)){
						//Create alert dialog.
						GUIUtils.createAlertDialog(NativeApplication.getInstance().getActivity(), "Important Message", message, new DialogInterface.OnClickListener() {
					        @Override
							public void onClick(DialogInterface dialog, int which) {
					            // The positive button has no extra effect; the negative button
					            // stores the opt-out so the dialog is not shown again.
					            switch (which){
					            	case DialogInterface.BUTTON_POSITIVE:
					            		break;
					            	case DialogInterface.BUTTON_NEGATIVE:
					            		nativeDoNotShowDebugServiceViewErrorWarningMessageAgain();
					            		break;
					            }
					        }
					    }, 2, "Ok", "Don't remind me again", "").show();
					}
				}
			}
		});
	}

	/**
	 * Sets shown, then re-adds the bar with placement rules for the current propertyLocation.
	 * Removing the bar first lets a repeated call move it to a new corner.
	 */
	public void showLog(){
		//Set shown variable.
		shown = true;

		//If already showing.
		if(propertiesView.getParent() != null){
			rootView.removeView(propertiesView);
		}

		if(propertiesView.getParent() == null){

			// Maps propertyLocation to a corner: 0 top-left, 1 top-right, 2 bottom-left, 3
			// bottom-right.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switch (propertyLocation) {
				case 0:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				    break;
				case 1:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				    break;
				case 2:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				    break;
				case 3:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				    break;
				// Any other value adds no rules, which leaves the bar at the root layout's
				// top-left corner.
				default:
					break;
			}
			rootView.addView(propertiesView,params);
		}
	}

	/**
	 * Fills the lists, then adds the tab layout to the root view. addView needs the tab layout to
	 * have no parent, which is the case after Close or an action choice has removed it.
	 */
	public void showTabActivityWithEntries(String[] entries){
		//Set entries.
		setTabHostLogEntries(entries);

		//Show tab layout.
		rootView.addView(tabLayout);
	}

	/**
	 * Only sends the request. The viewer appears when native code answers through setLogEntries.
	 */
	public void showTabs(){
		//Request the log from native code.
		nativeRequestLog();
	}
}
