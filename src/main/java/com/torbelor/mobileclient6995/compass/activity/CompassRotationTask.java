/*
 * One tick of the compass animation, run every 20 ms while the activity is resumed: moves
 * currentAngle part way toward targetAngle, rotates the dial, refreshes the heading images and
 * reposts itself.
 */
package com.torbelor.mobileclient6995.compass.activity;

//旋转任务
class CompassRotationTask implements Runnable
{

	final CompassActivity activity;

	CompassRotationTask(CompassActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		if (activity.compassPointer != null && !activity.paused)
		{
			if (activity.currentAngle != activity.targetAngle)
			{
				float targetDegree = activity.targetAngle;
				// Takes the short way round: current 350 and target 10 differ by -340, so the
				// target becomes 370 and the dial turns 20° forward through 0.
				if ((targetDegree - activity.currentAngle) > 180.0f)
				{
					targetDegree = targetDegree - 360.0f;
				}
				else if ((targetDegree - activity.currentAngle) < -180.0f)
				{
					targetDegree = targetDegree + 360.0f;
				}
				float margin = (targetDegree - activity.currentAngle);
				if (Math.abs(margin) > 1.0f)
				{
					if (margin > 0)
					{
						margin = 1.0f;
					}
					else
					{
						margin = -1.0f;
					}
				}

				// With AccelerateInterpolator's default squared curve, 0.4 and 0.3 give 0.16 and
				// 0.09 of the remaining gap; 0.09 moves 350 toward 370 to 351.8.
				activity.currentAngle = activity.normalizeAngle(activity.currentAngle
						+ activity.interpolator.getInterpolation(Math.abs(margin) > 1.0f ? 0.4f : 0.3f)
						* (targetDegree - activity.currentAngle));
				activity.compassPointer.setAngle(activity.currentAngle);
			}
			// 修改方向的文字图片
			activity.refreshDirection();
			// Reposts only inside this branch, so once paused is set the loop ends until onResume
			// posts it again.
			activity.handler.postDelayed(activity.rotateTask, 20);
		}
	}

}
