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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.GUIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Debug overlay singleton. It has a property strip pinned to one corner of the app's root layout,
 * with status icons, and a tabbed log panel filled from the native side. Most static entry points
 * post their work to the UI thread, and the views are only touched there.
 */
public class DebugView {
	private static final String ERROR_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCMzY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCNDY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCNjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCNTY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4KedZdVQAAB+FJREFUWAmVmG2sVMUZx2fO7uUGGgo3IQraNK0khooxQWKtvVjh7gVqi4FSrlap1cTG2kabGJMmfrGbGk1aG5u0TRMTbaKEUkAgbUhUYL1USSjRqw2GQPlqhDZ84IMWC3f3jL//M2f2nt09cnWS2TPnmeflP8/LzJz1bpYWms1MLL7ZzPUMa9de5fJ8rQth1Hm/HNJS+iLN0T6if8DcKeaOMZ70rdZbmlALq1fX/eHD7fhW/euryZFaVgCQUQz9jP4dV6stxKADGFZC7BIRrdzbbSbdFP15d+HCS/7o0Y8hxAUiLZH+VgkIIe8mJjK/e3cnjI0txciv6d8HiHOdjgDw42RMyqUj6QnwBeY1p143GYFst0/z/gQe28nThYmJmvRrXG5JUZcmMBClzIVG4z4ef3D1+nwUiiYFtYKH4axNMvJEcFlWN815vgNdDxK6j8oRSJp6ABWGpERgnmZ1jxdhUdxxT9cTYvm8LQKr12sAOo7uDf7Agff7QVk8pVlgkgXC9CxeeZzw5Lhfiur07nzi+5xP2coAMw2YG9B9GDBfUpIrfElXF5DlDLjwzGNuaOhRBBUegZjhSVIxdJVJOcNi4TVvl2jSNwQYgbqG/rdwyy1zLVcLO2YsJVgYH19NnH8LGKAolSq90kFRjZyQ7EBSQlNi58YT5auAR1D1+o1u3rw/IeNcs2kPSsJSLYTly+e4K6+cIlTXswJLXuOY+dFqA4Yy5o8yvoLxUsbKL4VUTTwesNoS3mG8HO3DRVV2wyJG2oy+dnuzf/31fXJMplDZ9OLFDxMqgUkJbOTiR8IdwArMXyndb2LkNsYnoQnMND0a0GuePwPPSp73wKclC0y/NxUBbRE83K8sudkG4l4zOjof4iNWUX05Y+wRTJ1QCszd0sCKPgBMA9q/8dQQpLYBbrcF5hfGMzm5F4ObLwOqhk0t9Hp03CWZ6J158zZB+IpNJppmaSwjNy90OrsSGB0ntqLXXjtLeMaQO+WGh4cA1wXT5SEUeGhLF5Tyq7r9pLCH3xqNfRjdhMJyPmg+t+TN8z2u1ZoAXEgFoMm0h1AMX2PmewB+2ugsyhZS5mk0fsDrS3R5U45XyNTSuI1TVviwatUIqzvNKhahNE0aIy/UGnLer/AHD/4r3H77sH/llYumpviRJ9LBa0Lijka6bGHlyiE/NTXN/raTPL2zYuEKd52c/Hnm5s69AUmB6SooBlKcR/XhKfMGYMqbmPgERsBFtwX0g9EJLzCNxq14ey1GJdZfcaIhGW7O+LkWV+lVnMmNelfLyA/tKTrh95o3dOAWV5LIYkJBm9uAZ4rrBiH9Brz7WdwI9pRDVXak7joBWmL7hrxR3bTdy6V3uDff3COW5JVq9ki1XNOx0GjchI1XsfHFqqIpdHh4NLw6A7VKXq0fdaTGX5W8QG3CwH7zlBz8KTJdT65ZczPihwGzoABTGSrTEwHNj2VfNl09FvwE+DzbvC2nmrVEzbKPefuwoHwWmaCQzSYgRdqLdG34M6V9r3IF4kA1JSgWUl3AWq3j0L6Fd86Qg9rRta0MNOkzbYAXoDMIiGnAW7Yk3QAjmBcx8IAYoWufsWm9VzU7wZXUrZa2lHFsnC1AVeVqAnRGIE6XSrHHCEZV9krq7Si+X4aL/OlRipAXXU/xpGZ3HYE6dOgkC/82ds6avsHdWhuwxE5k7tKl92A6R0960lPgVPbAyp8UkcqZU94EjaaNkSnR9awEJTmFz/tDeElcPQtCTzQewrHMHzlyHoYjxth7IospIvf+N0XlXCpvjLZZamMcG/u63TKj5iBegVWz8t+9+xLz92LnbrwtcrnatHDl5zTzk4aMUv4hgLbh0qp7kBJaYdvHKjdLm4E6d85bSNatW4bcIY6fq93Fiy/A8+MuDwPLJZ1j3u8QnaZrcRcw7/HCl+f/ILSrI6B1674QOp33fJZ9lfDInWUBKYlnTbv9MgYnRFBjIdfymGQxVwHqIufUsJue7oIynrGxCfJjl8YAqVpwArQVQH/JzKUHDvzPh/D7IrH646tyShvjFo6BXcoTO+GdaxVgFAeB0d3mAYA+b/bHx+/EM7OD6XSOu5ER+16bucJSDSifouuLYGAlCjTu1LmmW+O7vC5mvISxwGiPURMbGVHzePoUHtFH5tCneEa8+l5TOmz0k5N/l3OsQsxL+uYO4acYMJUo6vGUxVahFFjuLSgSGDEnMJKLbPp88n4Z77r7SE85iXm1pjRQFT9nYFSt8YCOs6XL1qMYfBbUdq3AQoGlUBMfAiJ6f66VmcSj+Sr5acDohvm2mzNnle5YSgMYZ7LdKgYFJNbvYHxG6AtNPZ4qLGrFlwMjNvH0g1GY9E0mMKfx8kYDo2OmCHePQEIpbewbvwRUE5fyEpQnVQbE+lmb5QI6a4R6CkAbcMJ/UmSSkh5AIgqUnkJMtWxl+EeULESBViel6WbIcNYmGXm4/GfDNnf+/EPcIi/0g5G2AbcLiCYs0Vut7axmBWB2EmEPMP2DoVjLiLwWjQm8hCQbi0HANe8JT83kOp1TeHsLKfEjA6MwqZD6mnmjj9Z9La8grFkzSswfwvR3MTLCGDgWzhk4gqoeD0ogtQVYf1i9wMJeBMD/7VhpNhUBzQ20ywISdzqX0qEa1q9fgqHbMKx/1G6E5cv0BXSVuP7S+y9zJ3j+ExBvUNICZK28wETrf34CoGzrlYVsZdkAAAAASUVORK5CYII=";
	private static final String MENU_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENBRjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCMDY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCMjY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCMTY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4KS+mcvgAAAjxJREFUWAm9lzFrFkEQhr8kaoiCdhYpTGM6QUGIH4iVWiSgtf4E64i/wt4fkNbKxkKsRNAioGCpFpY2QQtDNMn5PPvNHPeJVt7uwHszN7vMOzc7u8tNJkjXdavgKdgHyvFMjfrMmHLItSr3AsZp9GtwBci4gGCOL8SeELsjsgTvwPVFHveB5D+BE1RVZBBbLjnvmcDFYJO5HnuQBEfyrJ/A8TnGjtGuE4mWMoV7ptL/p3ZU39zkeDFOzs95EVsu5ZMzzmC8AZf0NJQPcE1L5iRxgZfH4AY4BbJRMEeTjOn6vwIPqcYXK7CIUUqCfZ4Bl6WmHML3VQK5C5EG+Os61shEriSfI01nDdJhzKy4vuwBteXI7nSsphQuEun+uYVqsmdsl2JYgQcMbIJlYMfWEPkOwHPwpFRAFjLZAa1lR2678Q76GTgCuVcxq0lyLMFw1z0/DSob8GTYtdUvCExgagJ7wWYCtdY+KHqVu23PJVjD/R6cAznQz6xkuA2/gcslPkncAh9BK5HrtuT9XYDjLO9XgZdRTfEy2mULfoezvwtsiKYCeeEsB5HMOLRbJXKUh9Dw6jWBVrtgniu+3kI0k+QcLoENeBOsgDytxkwoY+4T9CVLsNsHJ5tt0Fq2TcBtuIF+G9kc6gu7lrIS2XsbGlvB5P6sfQYEVfkJkmvLg6BV5yf5nHYJruHxv0CxCrPTqbyO/vBjRVZ6dhOTxKPWHSinn9c3XFTCC8K/5VyWftzJ/yHDeD+I84JtWBr/N6GsE5XEhW7OAAAAAElFTkSuQmCC";
	private static final String TAB_ID_ERRORS = "error";
	private static final String TAB_ID_WARNINGS = "warning";
	private static DebugView instance = null;
	/**
	 * Fraction of the longer screen side used as the minimum icon size. For example, 1920 * 0.02 =
	 * 38.4 px.
	 */
	private static final float SCREEN_SIZE_PERCENTAGE_FOR_IMAGES = 0.02f;
	private static final String WARNING_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAACUAAAAhCAYAAABeD2IVAAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABBdpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iCiAgICAgICAgICAgIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIgogICAgICAgICAgICB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOnRpZmY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vdGlmZi8xLjAvIj4KICAgICAgICAgPHhtcE1NOkRlcml2ZWRGcm9tIHJkZjpwYXJzZVR5cGU9IlJlc291cmNlIj4KICAgICAgICAgICAgPHN0UmVmOmluc3RhbmNlSUQ+eG1wLmlpZDo5MjRBNENCNzY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6aW5zdGFuY2VJRD4KICAgICAgICAgICAgPHN0UmVmOmRvY3VtZW50SUQ+eG1wLmRpZDo5MjRBNENCODY0MUYxMUU0QkZGM0NEMTVGQzBFN0RGODwvc3RSZWY6ZG9jdW1lbnRJRD4KICAgICAgICAgPC94bXBNTTpEZXJpdmVkRnJvbT4KICAgICAgICAgPHhtcE1NOkRvY3VtZW50SUQ+eG1wLmRpZDo3NzVBRTI2OTY0MjAxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06RG9jdW1lbnRJRD4KICAgICAgICAgPHhtcE1NOkluc3RhbmNlSUQ+eG1wLmlpZDo3NzVBRTI2ODY0MjAxMUU0QkZGM0NEMTVGQzBFN0RGODwveG1wTU06SW5zdGFuY2VJRD4KICAgICAgICAgPHhtcDpDcmVhdG9yVG9vbD5BZG9iZSBQaG90b3Nob3AgQ0MgMjAxNCAoTWFjaW50b3NoKTwveG1wOkNyZWF0b3JUb29sPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICA8L3JkZjpEZXNjcmlwdGlvbj4KICAgPC9yZGY6UkRGPgo8L3g6eG1wbWV0YT4K8CAPjgAABXRJREFUWAmlWN1rXEUUPzN3kzS1sZWC+Fk1rR8FRfGLVqvGNtmkAfFB6mcfVHwWbW2DL81Srf+D7xaRPmtLQKkfIH0oKtgHFRFBJNYXKWi6u/fO8XfmzNy9m9zs7t0M3Dt3zsyc85sz5/xmdok2UJgPJTKdefZBdvU/uHXgEW2rfAOqh5/KTMaDcPVPmZ9lADuroFQ+rGY77ETmqZoxcFI6+xyZZJ7cShv1HPPMIS9H/7C6/UqrThYPecO/HByjyew7snY3OddGPYL6J7KtB4w5fzWOq6p/SE9N+ViiXdmbZGsCKIVhAZSifTe50bcUSBhXEVVlUMwNCy+kzPtvJkfvEmXYQ9KAJ6kzgbDAfPAWHdeobKPyBKJLuuWudgJeuY4cp9hKL8PLSBvybZSli+qgML6CtyrFlFCAMWcybs0+SglfCHYYdVGPtkViaI8xSxfivEFxVfTUGecV1/h9eEM+Za/EvACJDz4hN+hnc0oaRGGeNvq+BwbVoYDp55H6M9geAZh4SIgyKj4idymA2QOc1l+oShFFt6+7gpjaALYJmfU9Uh8Z5sRLEuBSN8UtcFrcyk2QMcZZxNjPZK+AIr5diXrQ17MM6KkppQBJdZ/yngKILMRMX0C2k+zIbrLZJMDWYbEFzwGQcFdyF7ktbyuKoKcnJKjt0490DxTwX/1WbNWCOAbuUJAy2cJF5rNlPL8b8/lfVKv9rVJxmozzYXecV6Z3DEoRfUHlFDBmTiB4t3kKkOAO5x4MTwjweDhT6rZDFo+YSBFbadQuCspcnzZK3z1BxVTm1vQehMsbCF5Rol7y0ei9cQ3ReeiJGcbjPuh9l7cpQS8efZ3bc3s9pYTbRSkiCHuCyg1ZewoZJzoiBXT0MQHUeGc7jbR9YQlsfMmDeRiSuIEoYl1QHQqov0hJsp9cJoA6xr2x6KnM3xg8FBJQHTcGGbyF+SZ5mtOZl/pRRCkoTV053/aOQ/9JSTEUbykYKVabiVyMIRmGtoKC8WJBC3qMOcn8zGYN+nKdpaCIptQjbuII0v1Of/qvv9WyLwASiuEtEVQUhVooQs7FXeSaR1QW7KwZuEqQUwBP70DXcQ2jrm1bNQOZ1nQAEkvuqSgo1liARAEdY56/bT2KKPFUvAWYBlZ1rT/1w9KL2v039hkloTHb8ZSPKe317+5XpAjozRratfYW0QUqp4B2/TEcEa91UUC38mIroTSb6AhM9Fp3RHUGJKwU8Sq3Zx4vo4guUDkFGEbq+q61FNBRTixHshzEeuaFHh4pDCn7lAnQC/2m/BaRr0YpQDJu9mVMOF1CAWUGVMZ0Dnn0J6wAJu+Dl+/hzOH4Kc+uoCjDuZhQlh02taXT0b70eVDx9JZUJW7+gCsHMsR5PwQFpRUiio21ujDnfsSg7YjDG8O2l84pCJ3eItyvcNr9uAz+G3GE7YsUcPUozjcBJOfJqq0tqPOfxhnZOucuU9s9bJKl+/DcBA8vwpiMkEX1KpEidpIzR3Wg4sBBGm4BPHc7HHdsAAoIhiSihDPNh2Z06SLzQxpLtvkBgP7mvdAfWKSId3ilfkekCCwpUoBrwPUTPSkgwOmqLC9re7KWx4WhyyEyuoaWNAJFJBP4gdbQ/kuSCAiM9vQ+qiVfA5AnHojyBNCBpW8NVM7OGrs0H0cw1+/Fxl3E5o+iFn39dKlNzeInjDn3jYJy9S9xWD5ZKeMUhVx5Ja4+Qch/DNH1ZHkBiYI46Z8ocSGo4wK/wgKfMrjYv0KJ/QhKcM/uF9wFNfknFmoTxFN0CmrHraBLvZCP7fkh2ThGmTts8E/JP2TGtvaPyV4KI6BeYwbpQ4i75pUa3P4euOkGTAENyC+SYYv8ktnofElns/w/YddGOOgi7hUAAAAASUVORK5CYII=";
	private ArrayList<String> actionsMap;
	private View.OnClickListener actionsMenuListener;
	private boolean errorAndWarningImagesAdded;
	private ImageView errorImageView;
	private RelativeLayout errorWarningImagesLayout;
	private ListView listAll;
	private ListView listConsole;
	private ListView listErrors;
	private ListView listWarnings;
	private ImageView menuImageView;
	private Button optionsButton;
	private HashMap<String, TextView> propertiesMap;
	private LinearLayout propertiesView = null;
	private RelativeLayout propertyErrorWarningImagesLayout;
	/**
	 * Corner for propertiesView, as interpreted by showLog.
	 */
	private int propertyLocation;
	private ViewGroup rootView = null;
	private float scale;
	/**
	 * True from showLog until hideLog detaches the strip. The icon show methods do nothing while
	 * it is false.
	 */
	private boolean shown;
	private TabHost tabHost;
	private RelativeLayout tabLayout;
	private ImageView warningImageView;
	
    /**
     * Only plain state is set here; the views are built later by create on the UI thread. The
     * listener reads actionsMap when clicked, so it sees the list that create assigns.
     */
    public DebugView(){
		super();
    	propertiesMap = new HashMap<String, TextView>();
		optionsButton =  null;
		actionsMap = null;
		propertyLocation = 0;
		menuImageView = null;
		warningImageView = null;
		errorImageView = null;
		errorAndWarningImagesAdded = false;
		propertyErrorWarningImagesLayout = null;
		errorWarningImagesLayout = null;
		shown = false;
		actionsMenuListener = new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NativeApplication.getInstance().getActivity());
				builder.setTitle("DebugView actions");
				builder.setItems(actionsMap.toArray(new String[actionsMap.size()]),
			    new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, final int index) {
		        	   // The panel is detached before the action runs, and the callback is handed
		        	   // to processEvent instead of being called on the UI thread.
		        	   instance.rootView.removeView(instance.tabLayout);
		        	   NativeApplication.getInstance().processEvent(new Runnable() {
			        	   public void run() {
			        		   // addButton only ever appends, so the dialog index still names the
			        		   // same action when the event runs.
			        		   nativeButtonCallback(actionsMap.get(index));
			        	   }
		        	   });
		           }
			    }).
			    show();
			}
        };
    }

    /**
     * Duplicate names are ignored, and the list keeps insertion order for the dialog. This relies
     * on init and create having run so that instance and actionsMap exist.
     */
    public static void addButton(final String name){
    	NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if(!instance.actionsMap.contains(name))
		    		instance.actionsMap.add(name);
			}
		});
    }
    
    /**
     * Call this method to destroy the Java part of the service
     */
    public static void end(){
    	instance = null;
    }
    
    /**
     * Use this method to hide the log overlay
     */
    public static void hideDebugView(){
    	NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	instance.hideLog();
			}
		});
    }
    
    /**
     * The menu icon returns only if the warning icon is not showing either.
     */
    public static void hideErrorImage(){
    	if(instance != null && instance.errorImageView != null)
    		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				instance.errorImageView.setVisibility(View.INVISIBLE);
    				if(instance.warningImageView.getVisibility() != View.VISIBLE)
    					instance.menuImageView.setVisibility(View.VISIBLE);
    			}
    		});
    }
    
    /**
     * The menu icon returns only if the error icon is not showing either.
     */
    public static void hideWarningImage(){
    	if(instance != null && instance.warningImageView != null)
    		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				instance.warningImageView.setVisibility(View.INVISIBLE);
    				if(instance.errorImageView.getVisibility() != View.VISIBLE)
    					instance.menuImageView.setVisibility(View.VISIBLE);
    			}
    		});
    }
    
    /**
     * instance is set synchronously so the static methods can reach it at once. The views
     * themselves appear only once create runs on the UI thread.
     */
    public static void init(){
    	instance = new DebugView();
        NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	instance.create();		
			}
		});
    }

	public static native void nativeButtonCallback(String buttonName);

	public static native void nativeClearLog();

	private native void nativeDoNotShowDebugServiceViewErrorWarningMessageAgain();

	private native boolean nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain();

	private native String nativeGetErrorAndWarningMessage();
   
    /**
     * Request a log to be displayed. The log will come to the method setLogEntries.
     */
    public static native void nativeRequestLog();

    /**
     * The panel appears only when the native side answers through setLogEntries.
     */
    public static void refresh(){
		instance.showTabs();
	}
    
    public static void removePropertyView(final String key){
        NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				instance.removeProperty(key);
			}
		});
    }
    
    /**
     * This touches views directly without posting, so it must be called on the UI thread.
     */
    public static void setLogEntries(String [] entries){
    	instance.showTabActivityWithEntries(entries);
    }
    
    public static void setPropertiesLocationView(final int position){
        NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				instance.setPropertiesLocation(position);
			}
		});
    }
    
    public static void setPropertyView(final String key, final String value){
        NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				instance.setPropertyText(key, value);
			}
		});
    }
    
    public static void showDebugView(){
    	NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	instance.showLog();
			}
		});
    }
    
    /**
     * Errors take priority: the menu and warning icons are hidden.
     */
    public static void showErrorImage(){
    	if(instance != null && instance.shown && instance.errorImageView != null)
    		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				instance.menuImageView.setVisibility(View.INVISIBLE);
    				instance.warningImageView.setVisibility(View.INVISIBLE);
    				instance.errorImageView.setVisibility(View.VISIBLE);
    			}
    		});
    }
    
    /**
     * A warning icon never replaces a visible error icon. Visibility is checked again inside the
     * runnable in case the error icon was shown after posting.
     */
    public static void showWarningImage(){
    	if(instance != null && instance.shown && instance.warningImageView != null) {
    	if(instance.errorImageView.getVisibility() == View.INVISIBLE)
    		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				instance.menuImageView.setVisibility(View.INVISIBLE);
    				if(instance.errorImageView.getVisibility() != View.VISIBLE)
    					instance.warningImageView.setVisibility(View.VISIBLE);
    			}
    		});
    	}
    }

    /**
     * Must run on the UI thread once NativeApplication has an activity and a layout. Nothing is
     * attached to rootView here: showLog adds the strip and showTabActivityWithEntries adds the
     * panel.
     */
    public void create() {
    	
        android.app.Activity activity = NativeApplication.getInstance().getActivity();
        scale = activity.getResources().getDisplayMetrics().density;
        rootView = NativeApplication.getInstance().getLayout();
        
        
		propertiesView = new LinearLayout(activity);
    	propertiesView.setBackgroundColor(Color.BLACK);
    	propertiesView.setPadding(5, 5, 5, 5);
    	propertiesView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
		tabLayout = new RelativeLayout(activity);
		tabLayout.setBackgroundColor(Color.BLACK);
		tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		Button buttonClose = new Button(activity);
		buttonClose.setText("Close");
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rootView.removeView(tabLayout);
			}
        });
		// These ids let the RIGHT_OF and BELOW rules refer to the buttons. They must differ within
		// tabLayout.
		buttonClose.setId(1);
		RelativeLayout.LayoutParams buttonCloseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tabLayout.addView(buttonClose, buttonCloseLayoutParams);
		
		Button buttonClear = new Button(activity);
		buttonClear.setText("Clear");
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The lists are emptied on the Java side immediately, before the native log is
				// cleared.
				setTabHostLogEntries(new String[]{});
				nativeClearLog();
			}
        });
		buttonClear.setId(2);
		RelativeLayout.LayoutParams buttonClearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonClearLayoutParams.addRule(RelativeLayout.RIGHT_OF, buttonClose.getId());
		tabLayout.addView(buttonClear, buttonClearLayoutParams);

		actionsMap = new ArrayList<String>();
		optionsButton = new Button(activity);
		optionsButton.setText("Actions");
		optionsButton.setOnClickListener(actionsMenuListener);
	
		RelativeLayout.LayoutParams optionsButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		optionsButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tabLayout.addView(optionsButton, optionsButtonLayoutParams);
		
		byte[] imageBytes = Base64.decode(MENU_IMAGE_BASE64, Base64.DEFAULT);
		Bitmap menuImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		imageBytes = Base64.decode(ERROR_IMAGE_BASE64, Base64.DEFAULT);
		Bitmap errorImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		imageBytes = Base64.decode(WARNING_IMAGE_BASE64, Base64.DEFAULT);
		Bitmap warningImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		
		menuImageView = new ImageView(activity);
		menuImageView.setImageBitmap(menuImageBitmap);
		menuImageView.setVisibility(View.VISIBLE);
		
		warningImageView = new ImageView(activity);
		warningImageView.setImageBitmap(warningImageBitmap);
		warningImageView.setVisibility(View.INVISIBLE);
		
		errorImageView = new ImageView(activity);
		errorImageView.setImageBitmap(errorImageBitmap);
		errorImageView.setVisibility(View.INVISIBLE);
    	
    	propertyErrorWarningImagesLayout = new RelativeLayout(activity);
    	errorWarningImagesLayout = new RelativeLayout(activity);
    	
    	int size;
    	// This local shadows the density field of the same name. Here it holds the target icon
    	// size in pixels, not the display density.
    	float scale;
    	boolean drawInLandscape = false;
    	int screenWidth = NativeApplication.getInstance().getWidth();
    	int screenHeight = NativeApplication.getInstance().getHeight();
    	if(screenWidth > screenHeight)
    		drawInLandscape = true;
    	
    	// The longer screen side sets the target size, and the bitmap is measured along the same
    	// axis: width in landscape, height in portrait.
    	size = drawInLandscape? screenWidth : screenHeight;
    	scale = size * SCREEN_SIZE_PERCENTAGE_FOR_IMAGES;
    	
    	int miwi = menuImageBitmap.getWidth();
    	int mihe = menuImageBitmap.getHeight();
    	
    	size = drawInLandscape? miwi : mihe;
    	
    	// The ratio only ever enlarges an icon. For example, a 1920x1080 screen in landscape gives
    	// a target of 1920 * 0.02 = 38.4 px. A bitmap 30 px wide then gives a ratio of 1.28 and a
    	// minimum of (int)(30 * 1.28) = 38 px. A ratio of 1.0 or less leaves the natural size.
    	float mRatio = (float)scale / (float)size;
    	
    	if(mRatio > 1.0f){
	    	menuImageView.setMinimumWidth((int) (miwi * mRatio));
	    	menuImageView.setMinimumHeight((int) (mihe * mRatio));
	    	
    	}
    	
    	int eiwi = errorImageBitmap.getWidth();
    	int eihe = errorImageBitmap.getHeight();
    	
    	size = drawInLandscape? eiwi : eihe;
    	
    	float eRatio = (float)scale / (float)size;
    	
    	if(eRatio > 1.0f){
	    	errorImageView.setMinimumWidth((int) (eiwi * eRatio));
	    	errorImageView.setMinimumHeight((int) (eihe * eRatio));
	    	
    	}
    	
    	int wiwi = warningImageBitmap.getWidth();
    	int wihe = warningImageBitmap.getHeight();
    	
    	size = drawInLandscape? wiwi : wihe;
    	
    	float wRatio = (float)scale / (float)size;
    	
    	if(wRatio > 1.0f){
	    	warningImageView.setMinimumWidth((int) (wiwi * wRatio));
	    	warningImageView.setMinimumHeight((int) (wihe * wRatio));
	    	
    	}
		
    	// No layout rules are given, so the three icons overlap at the top left of one layout and
    	// share a single slot. The show/hide methods keep at most one of them visible.
    	errorWarningImagesLayout.addView(menuImageView);
    	errorWarningImagesLayout.addView(warningImageView);
    	errorWarningImagesLayout.addView(errorImageView);
		
		
		// TabHost is built in code, so the TabWidget must carry android.R.id.tabs and the
		// FrameLayout android.R.id.tabcontent. setup() looks the two children up by these ids, so
		// it must run after both are added and before any addTab.
		tabHost = new TabHost(activity, null);
		TabWidget tabWidget = new TabWidget(activity);
		tabWidget.setId(android.R.id.tabs);
		tabHost.addView(tabWidget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120));

		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setId(android.R.id.tabcontent);
		// The top padding of 120 matches the tab strip height of 120 given just above, because
		// TabHost lays its children on top of each other and the lists would otherwise start under
		// the tabs. Both are raw pixels rather than fromdp values, so change them together.
		frameLayout.setPadding(0, 120, 0, 0);

		tabHost.addView(frameLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tabHost.setup();

		listAll = createListLayout(activity);
		listConsole = createListLayout(activity);
		listWarnings = createListLayout(activity);
		listErrors = createListLayout(activity);
		
		TabHost.TabSpec tabSpecAll = tabHost.newTabSpec("all");
		tabSpecAll.setIndicator("All");
		
		tabSpecAll.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tagId) {
				return listAll;
			}
		});
		tabHost.addTab(tabSpecAll);
		
		TabHost.TabSpec tabSpecConsole = tabHost.newTabSpec("console");
		tabSpecConsole.setIndicator("Console");
		
		tabSpecConsole.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tagId) {
				return listConsole;
			}
		});
		tabHost.addTab(tabSpecConsole);
		
		// The tag must equal TAB_ID_WARNINGS, because onTabChanged compares tab ids against it.
		TabHost.TabSpec tabSpecWarning = tabHost.newTabSpec(TAB_ID_WARNINGS);
		tabSpecWarning.setIndicator("Warnings");
		
		tabSpecWarning.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tagId) {
				return listWarnings;
			}
		});
		tabHost.addTab(tabSpecWarning);
		
		// The tag must equal TAB_ID_ERRORS for the same comparison.
		TabHost.TabSpec tabSpecError = tabHost.newTabSpec(TAB_ID_ERRORS);
		tabSpecError.setIndicator("Errors");
		
		tabSpecError.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tagId) {
				return listErrors;
			}
		});
		tabHost.addTab(tabSpecError);
		
		RelativeLayout.LayoutParams tabHostLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tabHostLayoutParams.addRule(RelativeLayout.BELOW, buttonClose.getId());
		tabLayout.addView(tabHost, tabHostLayoutParams);
    }

    /**
     * The empty adapter is a placeholder. setTabHostLogEntries swaps in a DebugListAdapter, which
     * onTabChanged casts to.
     */
    public ListView createListLayout(Context context){
    	ListView listLayout = new ListView(context);
    	listLayout.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[]{}));
    	return listLayout;
    }

    /**
     * Rounds to the nearest pixel. For example, density 1.5 and 7 dp give (int)(10.5 + 0.5) = 11.
     * scale is 0 until create runs, so every result is 0 before then.
     */
    public int fromdp(int dp) {
        return (int) (dp * scale + 0.5f);
    }

    /**
     * shown is cleared only when the strip was actually attached.
     */
    public void hideLog() {
    	if(propertiesView.getParent() != null){
    		rootView.removeView(propertiesView);
    		shown = false;
    	}
    }

    /**
     * Removing the first entry removes its wrapping layout, and with it the status icons.
     * errorAndWarningImagesAdded stays true, so later keys are added without icons.
     */
    public void removeProperty(String key){
		if (propertiesView != null){
			TextView entryView = propertiesMap.get(key);
			if (entryView != null){
				View viewToRemove = entryView;
				// The first entry lives inside the layout holding the status images
				if(entryView.getParent() != propertiesView)
					viewToRemove = (View) entryView.getParent();
				
				propertiesView.removeView(viewToRemove);
				propertiesMap.remove(key);
			}
		}
    }
    
    /**
     * The view is only reattached when the location actually changes and the view is currently on
     * screen. hideLog followed by showLog rebuilds the layout params.
     */
    public void setPropertiesLocation(int location){
    	int aux = propertyLocation;
    	propertyLocation = location;
    	if(aux != propertyLocation){
    		if(propertiesView != null && propertiesView.getParent() != null){
	    		hideLog();
	    		showLog();
    		}
    	}
    }
    
    /**
     * This is a no-op until create has built propertiesView. The first key ever added becomes the
     * anchor sitting next to the status icons; later keys are appended directly to propertiesView.
     * Text is "key:value", and colour and size are applied again on every update.
     */
    public void setPropertyText(String key, String value){
		if (propertiesView != null){
			TextView entryView = propertiesMap.get(key);
			if (entryView == null){
				entryView = new TextView(NativeApplication.getInstance().getActivity());
				entryView.setClickable(false);
				entryView.setBackgroundColor(0);
				entryView.setPadding(5, 0, 10, 0);
				// Every new key sets this listener again, replacing the previous one with the same
				// behaviour.
				propertiesView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showTabs();
					}
		        });
				
				entryView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				if(!errorAndWarningImagesAdded){
					RelativeLayout.LayoutParams layoutParams = null;
					
					// The id lets the icon layout be placed RIGHT_OF this entry. It must stay
					// unique within propertyErrorWarningImagesLayout.
					entryView.setId(666);
					errorAndWarningImagesAdded = true;
					propertyErrorWarningImagesLayout.addView(entryView);
					
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, entryView.getId());
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					propertyErrorWarningImagesLayout.setPadding(0, 0, 10, 0);
					propertyErrorWarningImagesLayout.addView(errorWarningImagesLayout, layoutParams);
					
					propertiesView.addView(propertyErrorWarningImagesLayout);
				} else {
					LinearLayout.LayoutParams layoutParams = null;
					layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					propertiesView.addView(entryView, layoutParams);
				}
				propertiesMap.put(key, entryView);
			}
			
			entryView.setTextColor(Color.WHITE);
			entryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			entryView.setText(key + ":" + value);
		}
    }
    
    /**
     * Entries are walked from last to first, so the last input entry is shown at the top of every
     * list. Type 1 goes to Console, 2 to Warnings and 3 to Errors. Any other type appears only
     * under All. An empty array empties all four lists, which is how Clear resets them. The tab
     * listener is replaced on every call.
     */
    public void setTabHostLogEntries(String[] logEntries){
        Activity activity = NativeApplication.getInstance().getActivity();
		int size = logEntries.length;
		ArrayList<DebugEntry> listEntriesAll = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> listEntriesConsole = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> listEntriesWarnings = new ArrayList<DebugEntry>();
		ArrayList<DebugEntry> listEntriesErrors = new ArrayList<DebugEntry>();
		
		for(int i = size-1; i >= 0; i--){
			DebugEntry entry = new DebugEntry(logEntries[i]);
			listEntriesAll.add(entry);
			if(entry.logType == 1)
				listEntriesConsole.add(entry);
			else if(entry.logType == 2)
				listEntriesWarnings.add(entry);
			else if(entry.logType == 3)
				listEntriesErrors.add(entry);
		}
		
		listAll.setAdapter(new DebugListAdapter(activity, listEntriesAll));
		listConsole.setAdapter(new DebugListAdapter(activity, listEntriesConsole));
		listWarnings.setAdapter(new DebugListAdapter(activity, listEntriesWarnings));
		listErrors.setAdapter(new DebugListAdapter(activity, listEntriesErrors));
		
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId) {
				nativeGetErrorAndWarningMessage();
				String errorMessage = "If you are experiencing warnings/errors or a black screen during a Canvas+ execution, remember that this technology is only able to render HTML5 Canvas elements. Please, contact Example Studio to fully understand the advantages and limitations of Canvas+.";

                // Once the user has opted out on the native side, tab changes never show the
                // dialog again.
                if(nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain())
                    return;

				if(errorMessage != null && !errorMessage.equals("")){
					// && binds tighter than ||, so this reads as an errors tab with entries or a
					// warnings tab with entries. The casts rely on setTabHostLogEntries having
					// already replaced the placeholder adapters.
					if((tabId.equals(TAB_ID_ERRORS) && ((DebugListAdapter)listErrors.getAdapter()).getEntriesSize() > 0)
							|| tabId.equals(TAB_ID_WARNINGS) && ((DebugListAdapter)listWarnings.getAdapter()).getEntriesSize() > 0){
						AlertDialog alertDialog = GUIUtils.createAlertDialog(NativeApplication.getInstance().getActivity(), "Important Message", errorMessage, 
								new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){

								        case DialogInterface.BUTTON_NEGATIVE:
								        	nativeDoNotShowDebugServiceViewErrorWarningMessageAgain();
								            break;
								        }
								    }
								}, 2, "Ok", "Don't remind me again", "");
						alertDialog.show();
					}
				}
			}	
		});
    }
    
    /**
     * The view is detached first so it can be added again with new layout params; re-adding an
     * attached view would throw. shown is set even before create attaches anything.
     */
    public void showLog() {
    	shown = true;
    	if(propertiesView.getParent() != null)
    		rootView.removeView(propertiesView);
    	
    	if(propertiesView.getParent() == null){
	    	RelativeLayout.LayoutParams rp = null;
			rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Location values: 0 top left, 1 top right, 2 bottom left, 3 bottom right. Any other
			// value adds no rules, which leaves the view at the top left by RelativeLayout's
			// default.
			switch(propertyLocation){
				case 0:
					rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case 2:
					rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case 1:
					rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				case 3:
					rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				default:
					break;
			}
			rootView.addView(propertiesView, rp);
    	}
    }
    
    /**
     * tabLayout must be detached when this runs, since adding a view that already has a parent
     * throws. Close and the action dialog are what detach it.
     */
    public void showTabActivityWithEntries(String[] ordered){
    	setTabHostLogEntries(ordered);
    	rootView.addView(tabLayout);
    }
    
    /**
     * Asynchronous: the entries come back through setLogEntries.
     */
    public void showTabs(){
		nativeRequestLog();			
	}
}
