// Stand-in for the Kotlin Android Extensions' synthetic views of layout act_camera, whose plugin
// does not load in kotlin-maven-plugin: each view of the layout, found by its id.
package kotlinx.android.synthetic.main.act_camera

import android.app.Activity
import android.view.SurfaceView
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import cn.welrelor.uniapp.cameravideo.R

val Activity.surfaceView: SurfaceView get() = findViewById(R.id.surfaceView)!!
val Activity.time: Chronometer get() = findViewById(R.id.time)!!
val Activity.capture_bar: LinearLayout get() = findViewById(R.id.capture_bar)!!
val Activity.btn_do: ImageButton get() = findViewById(R.id.btn_do)!!
val Activity.close: ImageView get() = findViewById(R.id.close)!!
val Activity.result_bar: LinearLayout get() = findViewById(R.id.result_bar)!!
val Activity.reset: ImageView get() = findViewById(R.id.reset)!!
val Activity.submit: ImageView get() = findViewById(R.id.submit)!!
