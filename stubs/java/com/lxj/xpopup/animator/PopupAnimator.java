// Stand-in for XPopup's popup animator type (com.lxj.xpopup.animator.PopupAnimator); popups here show without animation.
package com.lxj.xpopup.animator;

public abstract class PopupAnimator {
}
