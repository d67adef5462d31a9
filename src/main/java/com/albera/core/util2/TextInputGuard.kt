/*
 * Stops an EditText from offering copy, paste and selection while keeping typing.
 * disableCopyAndPaste consumes long clicks, aborts the selection action mode and turns off
 * selectability. disableCopyAndPasteOnTouch blocks long clicks and the action mode the same way,
 * and on every touch-down calls disableEditorControllers. That helper uses reflection to clear the
 * insertion and selection controller flags on the view's internal Editor. Any reflection failure
 * is swallowed and leaves those controllers as they were.
 */
package com.albera.core.util2

import android.annotation.SuppressLint
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

fun EditText.disableCopyAndPaste() {
    // 禁用长按菜单
    setOnLongClickListener { true } // 返回 true 禁止默认行为
    // Must come after setOnLongClickListener, which itself turns long-clicking back on.
    isLongClickable = false

    // 禁用选择操作模式（复制/粘贴菜单）
    customSelectionActionModeCallback = object : ActionMode.Callback {
        // Returning false from onCreateActionMode cancels the copy/paste action mode before it
        // shows, so the other callbacks never run.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false
        override fun onDestroyActionMode(mode: ActionMode?) {}
    }

    // 禁用文本选择功能
    setTextIsSelectable(false)
}


// 通过拦截触摸事件禁用复制粘贴
@SuppressLint("ClickableViewAccessibility")
fun EditText.disableCopyAndPasteOnTouch() {
    try {
        // 禁用长按
        setOnLongClickListener { true }
        isLongClickable = false

        // 禁用触摸事件
        setOnTouchListener { view, event ->
            // 仅拦截触摸事件，不阻止键盘输入
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 禁用光标控制器
                disableEditorControllers(this)
            }
            // Returning false leaves the touch unconsumed, so the EditText still takes focus,
            // opens the keyboard and accepts input.
            false // 返回 false 让事件继续传递给系统软键盘
        }

        // 禁用选择菜单（备用）
        customSelectionActionModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }
    } catch (e: Exception) {
        // 异常处理
    }
}

// 禁用光标和选择控制器
private fun disableEditorControllers(editText: EditText) {
    try {
        val editorField = TextView::class.java.getDeclaredField("mEditor")
        editorField.isAccessible = true
        // Assigning to non-null Any makes a null mEditor throw; the catch absorbs it, and nothing
        // is changed.
        val editor: Any = editorField.get(editText)
        // If this class or either field cannot be found or accessed, the catch leaves the
        // controllers enabled.
        val editorClass = Class.forName("android.widget.Editor")

        // 仅禁用插入点控制器（保留输入功能）
        editorClass.getDeclaredField("mInsertionControllerEnabled").apply {
            isAccessible = true
            set(editor, false)
        }

        // 禁用选择控制器
        editorClass.getDeclaredField("mSelectionControllerEnabled").apply {
            isAccessible = true
            set(editor, false)
        }
    } catch (e: Exception) {
        // 处理反射异常
    }
}
