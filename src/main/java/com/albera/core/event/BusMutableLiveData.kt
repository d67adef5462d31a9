/*
 * A MutableLiveData for the event bus that arranges for a newly added observer to treat the value
 * already held as seen. observe wraps the observer in SafeCastObserver and, when the owner is at
 * least STARTED, uses reflection to make the owner's LifecycleRegistry look freshly initialized
 * while super.observe runs. It then restores the registry's state and observer count, marks the
 * new entry active and copies the current version onto it. observeForever goes through one cached
 * ObserverWrapper per observer, which removeObserver looks up and discards. postValue moves the
 * value to the main thread and hands it to setValue.
 */
package com.albera.core.event

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class BusMutableLiveData<T : Any> : MutableLiveData<T>() {

    /**
     * Maps each observer passed to observeForever to the single wrapper registered for it, so
     * removeObserver can unregister the wrapper rather than the original.
     */
    private val observerWrappers = HashMap<Observer<in T>, ObserverWrapper<in T>>()

    /**
     * Handler on the main looper, so values sent through postValue reach setValue on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Channel name handed to LiveDataBus.removeChannel once the last observer is removed.
     */
    private var key = ""


    /**
     * 获取 Lifecycle 中所有 Observer 的数量
     *
     * @param lifecycle Lifecycle
     * @return Lifecycle 中的所有 Observer 数量
     */
    private fun getObserverCount(lifecycle: Lifecycle?): Int {
        // Returns 0 for null, for any Lifecycle that is not a LifecycleRegistry, and when any
        // reflective step throws; observe then restores the count as 0 + 1.
        if (lifecycle == null) return 0
        if (lifecycle !is LifecycleRegistry) {
            return 0
        }

        try {
            // 先反射获取 mObserverMap 变量
            val mObserverMapField = LifecycleRegistry::class.java.getDeclaredField("mObserverMap")
            mObserverMapField.isAccessible = true
            val mObserverMap = mObserverMapField[lifecycle]

            // 然后反射读取 mObserverMap 的 mSize 字段来获取 Observers 的数量
            val sizeField = mObserverMap.javaClass.superclass?.getDeclaredField("mSize")
            sizeField?.isAccessible = true

            return sizeField?.get(mObserverMap) as Int
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * 反射获取 mObservers 变量中包含 Observer 的节点的 value 值
     *
     * @param observer
     * @return mObservers 变量中节点的 value 值
     */
    private fun getObserverEntry(observer: Observer<T>): Any? {
        // 1.先反射获取 mObservers 变量
        val mObserversField = LiveData::class.java.getDeclaredField("mObservers")
        mObserversField.isAccessible = true
        // There is no try here, so reflection failures propagate to setObserverActive and
        // syncObserverVersion, which swallow them.
        val mObservers = mObserversField.get(this)

        // 2.再反射调用 mObservers.get() 方法，来查看缓存在 mObservers 中的 observer 节点
        //   如果没有任何 Observer 订阅，那么 mObservers 为空，即 samllSolt 为 null
        val mSmallaSlotsField = mObservers.javaClass.getDeclaredMethod("get", Any::class.java)
        mSmallaSlotsField.isAccessible = true
        val mSmallSlot = mSmallaSlotsField.invoke(mObservers, observer)

        // 3. 如果上一步找不到对应的 Observer 节点，那么直接退出
        if (mSmallSlot is Map.Entry<*, *>) {
            return (mSmallSlot as Map.Entry<*, *>).value
        }
        return null
    }

    /**
     * 设置缓存链表中，指定 ObserverWrapper 中的 mActive 变量的值
     *
     * @param observer
     * @param active   要设置的 mActive 的值
     */
    private fun setObserverActive(observer: Observer<T>, active: Boolean) {
        try {
            // A missing entry ends the call quietly, as does any reflection failure caught below,
            // leaving mActive unchanged.
            val observerEntryValue = getObserverEntry(observer) ?: return
            val mActiveField = observerEntryValue.javaClass.superclass?.getDeclaredField("mActive")
            mActiveField?.isAccessible = true
            mActiveField?.set(observerEntryValue, active)
        } catch (e: Exception) {

        }
    }

    /**
     * 同步父类的 mVersion 到缓存链表中，指定 ObserverWrapper 的 mLastVersion
     *
     * @param observer
     */
    private fun syncObserverVersion(observer: Observer<T>) {
        try {
            val observerEntryValue: Any? = getObserverEntry(observer) ?: return
            val mLastVersionField = observerEntryValue?.javaClass?.superclass?.getDeclaredField("mLastVersion")
            mLastVersionField?.isAccessible = true
            // mVersion is LiveData's own value counter; copying it into the entry's mLastVersion
            // marks the observer as having seen the value held right now.
            val mVersionField = LiveData::class.java.getDeclaredField("mVersion")
            mVersionField.isAccessible = true
            val mVersion = mVersionField.get(this)
            mLastVersionField?.set(observerEntryValue, mVersion)
        } catch (e: Exception) {

        }
    }

    /**
     * 设置在 Lifecycle 中所有观察者（Observer）的数量
     *
     * @param lifecycle Lifecycle
     * @param size      要设置的观察者数量
     */
    private fun setObserverCount(lifecycle: Lifecycle?, size: Int) {
        // A null Lifecycle also fails this check, so null and non-registry lifecycles are left
        // untouched.
        if (lifecycle !is LifecycleRegistry) {
            return
        }

        try {
            // 先反射获取 mObserverMap 变量
            val mObserverMapField = LifecycleRegistry::class.java.getDeclaredField("mObserverMap")
            mObserverMapField.isAccessible = true
            val mObserverMap = mObserverMapField[lifecycle]

            // 然后反射修改 mObserverMap 的 mSize 字段
            val sizeField = mObserverMap.javaClass.superclass?.getDeclaredField("mSize")
            sizeField?.isAccessible = true
            sizeField?.set(mObserverMap, size)
        } catch (e: Exception) {

        }
    }

    /**
     * 设置当前生命周期的状态 Lifecycle.State
     *
     * @param lifecycle Lifecycle
     * @param state     要设置的状态 Lifecycle.State
     */
    private fun setLifecycleState(lifecycle: Lifecycle?, state: Lifecycle.State) {
        if (lifecycle !is LifecycleRegistry) {
            return
        }

        try {
            // 反射获取 LifecycleRegistry 中的 mState 字段
            val mStateField = LifecycleRegistry::class.java.getDeclaredField("mState")
            mStateField.isAccessible = true
            mStateField.set(lifecycle, state)
        } catch (e: Exception) {

        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        @Suppress("UNCHECKED_CAST")
        val safeCastObserver = SafeCastObserver(observer as Observer<T>)
        val lifecycle = owner.lifecycle
        val owner_lifecycleState = lifecycle.currentState  // 保存 Activity 当前的状态，以便用于之后的设置
        val owner_observerCount = getObserverCount(lifecycle)

        // Example: an owner in RESUMED with 3 observers is switched to INITIALIZED with count -1
        // for the super.observe call, then put back to RESUMED with count 4.
        val owner_isMoreOnStart = owner_lifecycleState.isAtLeast(Lifecycle.State.STARTED)
        // Owners below STARTED skip the reflection and only get the version sync at the end.
        if (owner_isMoreOnStart) {
            setLifecycleState(lifecycle, Lifecycle.State.INITIALIZED)
            setObserverCount(lifecycle, -1)
        }
        super.observe(owner, safeCastObserver)

        if (owner_isMoreOnStart) {
            setLifecycleState(lifecycle, owner_lifecycleState)
            setObserverCount(lifecycle, owner_observerCount + 1)
            // Because the registry looked INITIALIZED during registration, the entry's mActive
            // flag is set to true by hand here.
            setObserverActive(safeCastObserver, true)
        }
        // Runs for every owner state, so a value set before this observe call is treated as
        // already seen by the new observer.
        syncObserverVersion(safeCastObserver) // 同步版本
    }

    override fun observeForever(observer: Observer<in T>) {
        // Reusing the cached wrapper means registering the same observer twice passes the same
        // wrapper object to super.observeForever.
        if (!observerWrappers.contains((observer))){
            observerWrappers[observer] = ObserverWrapper(observer)
        }
        val observerWrapper = observerWrappers[observer]
        observerWrapper?.let { super.observeForever(it) }
    }

    override fun postValue(value: T) {
        // Each post creates its own PostValueTask, so values posted in a row are each handed to
        // setValue in order rather than merged.
        mainHandler.post(PostValueTask(value))
    }

    /**
     * 封装发送到主线程的消息
     */
    private inner class PostValueTask(private val newValue: T) : Runnable {
        override fun run() {
            setValue(newValue)
        }
    }

    override fun setValue(value: T) {
        // The value is not stored or dispatched to observers.
    }

    override fun removeObserver(observer: Observer<in T>) {
        // An observer with a cached wrapper is removed from the map and its wrapper unregistered;
        // any other observer is unregistered as passed.
        val realObserver = if (observerWrappers.contains(observer)) {
            observerWrappers.remove(observer)
        } else {
            observer
        }
        realObserver?.let {
            @Suppress("UNCHECKED_CAST")
            super.removeObserver(realObserver as Observer<in T>)
            // When this was the last observer, the bus drops its entry under key, so a later
            // request for that channel builds a new object.
            if (!hasObservers()){
                LiveDataBus.getInstance().removeChannel(key)
            }
        }
    }

}
