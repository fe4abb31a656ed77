/*
 * Backs a course play screen by fetching course detail, course hours, video auth and the first
 * comment page in parallel, then paging further comments, posting a comment, subscribing to or
 * unsubscribing from a teacher, and writing study progress and daily play time to the local Room
 * database. Results reach observers through the MutableLiveData fields, and each request's state
 * goes to the LoadStatus LiveData handed to launchJob. The fields page and total are shared by
 * requestCourseDetail, requestCommentList and loadMoreList. The first two reset page and replace
 * the comment list, while loadMoreList appends to it and only runs while page is below total.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.PlayDuration
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.model.VideoAuth
import com.quaderix.zytC.room.AppDatabase

class CommonPlayVM : BaseViewModel() {
    val detailData = MutableLiveData<Course>()
    val courseHourData = MutableLiveData<ArrayList<CourseHourCategory>>()
    val commentListData = MutableLiveData<MutableList<Comment>>()
    val maxCommentData = MutableLiveData<Int>()
    val loadStatus = MutableLiveData<LoadStatus>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val commentStatus = MutableLiveData<LoadStatus>()
    val videoAuth = MutableLiveData<VideoAuth>()
    val loadSubscribeStatus = MutableLiveData<LoadStatus>()
    val loadCancelSubscribeStatus = MutableLiveData<LoadStatus>()

    /**
     * page holds the server's current_page of the last comment page loaded, and total holds its
     * last_page; the comment count itself goes to maxCommentData.
     */
    internal var page = INITIAL_PAGE
    internal var total = INITIAL_PAGE

    private suspend fun courseDetail(id: Int) = apiService().courseDetail(id).apiData()
    private suspend fun courseHour(courseId: Int) = apiService().courseHour(courseId).apiData()
    /**
     * The non-null assertion makes a missing page throw here, so the caller's job fails instead of
     * receiving null.
     */
    private suspend fun courseCommentList(courseId: Int, page: Int): ListPage<Comment> =
            apiService().courseCommentList(courseId, page).apiData()!!

    private suspend fun comment(courseId: Int, score: Int, comment: String) =
            apiService().comment(course_id = courseId, score = score, comment = comment).apiData()

    private suspend fun videoAuth() = apiService().videoAuth().apiData()
    private suspend fun subscribe(teacher_id: Int) =
            apiService().courseSubscribe(teacher_id = teacher_id).apiData()

    private suspend fun cancelSubscribe(teacher_id: Int) =
            apiService().cancelAttention(id = teacher_id).apiData()


    /**
     * 课程订阅
     */
    fun requestSubscribe(teacher_id: Int) {
        launchJob({
            async {
                subscribe(teacher_id)
            }.await()
        }, loadStatus = loadSubscribeStatus)
    }
    fun requestCancelSubscribe(teacher_id: Int) {
        launchJob({
            async {
                cancelSubscribe(teacher_id)
            }.await()
        }, loadStatus = loadCancelSubscribeStatus)
    }

    /**
     * 课程详情
     */
    fun requestCourseDetail(id: Int) {
        // The reset comes before the async block that reads page, so the first comment request
        // always asks for page 1.
        page = INITIAL_PAGE
        launchJob({
            val detailDeferred = async { courseDetail(id) }
            val listDeferred = async { courseHour(id) }
            val authDeferred = async { videoAuth() }
            val commentListDeferred = async { courseCommentList(id, page) }

            // Values are posted in this fixed order as each await returns, so an exception from an
            // earlier await skips the posts after it.
            detailData.postValue(detailDeferred.await())
            videoAuth.postValue(authDeferred.await())
            courseHourData.postValue(listDeferred.await())
            commentListDeferred.await().let {
                page = it.current_page
                total = it.last_page
                maxCommentData.postValue(it.total)
                // The page data is copied into a fresh ArrayList, so the posted value is a mutable
                // list that loadMoreList can later append to.
                val commentList = arrayListOf<Comment>()
                commentList.addAll(it.data)
                commentListData.postValue(commentList)
            }
        }, loadStatus = loadStatus)
    }

    fun loadMoreList(courseId: Int) {
        if (page < total) {
            // The next page is fetched; page takes the server's current_page only on success, so
            // a failed load-more retries the same page.
            launchJob({
                async {
                    courseCommentList(courseId, page + 1)
                }.await().let {
                    page = it.current_page
                    total = it.last_page
                    // The list already held by commentListData is extended in place and reposted,
                    // or an empty list is used if nothing was posted yet. For example, with page 2
                    // and total 3, page 3 is requested, page becomes 3, and 3 >= 3 yields
                    // LOAD_MORE_END.
                    val list = commentListData.value ?: arrayListOf()
                    list.addAll(it.data)
                    commentListData.postValue(list)
                    loadMoreStatus.value = if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
                }
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            // No request is made once the last page is reached, including before any list load,
            // when page and total are both INITIAL_PAGE.
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    fun requestComment(id: Int, score: Int, comment: String) {
        launchJob({
            async {
                comment(id, score, comment)
            }.await()
        }, loadStatus = commentStatus)
    }

    /**
     * No loadStatus is passed, so this refresh reports through whatever launchJob does by default.
     */
    fun requestCommentList(id: Int) {
        page = INITIAL_PAGE
        launchJob({
            async {
                courseCommentList(id, page)
            }.await().let {
                page = it.current_page
                total = it.last_page
                maxCommentData.postValue(it.total)
                val list = arrayListOf<Comment>()
                list.addAll(it.data)
                commentListData.postValue(list)
            }
        })
    }

    /**
     * 更新播放进度
     */
    fun updateHistory(studyHistory: StudyHistory) {
        launchJob({
            val historyDeferred = async {
                AppDatabase.getInstance().studyHistoryDao().getStudyHistoryById(studyHistory.courseId, studyHistory.courseHourId)
            }
            // The row is looked up by courseId and courseHourId; an existing row is updated, and a
            // null result inserts studyHistory as given.
            historyDeferred.await()?.let { history ->
                //学习进度小于100 更新
                if (history.process < 100 && history.process < studyHistory.process) {
                    history.process = if (studyHistory.process > 100) 100 else studyHistory.process
                    history.studyDate = studyHistory.studyDate
                    history.playPosition = studyHistory.playPosition
                    async {
                        AppDatabase.getInstance().studyHistoryDao().update(history)
                    }.await()
                }
            } ?: async {
                AppDatabase.getInstance().studyHistoryDao().insert(studyHistory)
            }.await()
        })
    }

    /**
     * 更新播放时长
     */
    fun updatePlayDuration(duration: Long) {
        launchJob({
            val historyDeferred = async {
                // Play time is keyed by the local date as yyyy-MM-dd, so all calls on one day
                // accumulate into that day's row.
                val today = android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()
                AppDatabase.getInstance().playDurationDao().getDurationsByFormat(today)
            }
            historyDeferred.await().let { history ->
                println("####history#######:${history==null||history.isEmpty()}")
                async {
                    // A null or empty result inserts a new row holding this duration; otherwise
                    // the duration is added to the first row only. For example, a stored 300 plus
                    // 120 gives 420.
                    if(history == null || history.isEmpty()){
                        val today = android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()
                        val playDuration = PlayDuration().apply {
                            playDateFormat = today
                            playDuration = duration
                        }
                        AppDatabase.getInstance().playDurationDao().insert(playDuration)
                    }else{
                        history[0].playDuration = (history[0].playDuration + duration)
                        println("###########:${history[0].playDuration}")
                        AppDatabase.getInstance().playDurationDao().update(history[0])
                    }
                }.await()
            }
        })
    }
    companion object {
        /**
         * total also starts at this value, so loadMoreList ends immediately until a comment page
         * has loaded.
         */
        const val INITIAL_PAGE = 1
    }
}
