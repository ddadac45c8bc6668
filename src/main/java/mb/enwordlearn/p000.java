/*
 * Launcher screen: its single "开始" button clears the static thread_run flag and starts p004, and
 * the test shows the flag true again once p004 is destroyed.
 */
package mb.enwordlearn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

// 启动界面：一个“开始”按钮，进入单词学习 p004
public class p000 extends Activity {
	static boolean thread_run = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText("开始");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thread_run = false;
				startActivity(new Intent(p000.this, p004.class));
			}
		});
		setContentView(button);
	}
}
