package wix.com.mediamanager.commons.views

import android.animation.Animator

/**
 * An Animator listener reduced to start and end. A cancelled animation still ends, so
 * onAnimationEnded runs for it as well.
 */
abstract class WixAnimatorListener : Animator.AnimatorListener {

    abstract fun onAnimationStarted()

    abstract fun onAnimationEnded()

    override fun onAnimationStart(animation: Animator) = onAnimationStarted()

    override fun onAnimationEnd(animation: Animator) = onAnimationEnded()

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
