/*
 * Keeps one category's banner and paged course list. refreshList reloads the banner and page one,
 * and loadMoreList appends the next page. Both share page and total, which are copied from the
 * server's current_page and last_page after each successful reply.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage

class RecommendChildOtherVM : BaseViewModel() {

    companion object {
        // 初始页面，用于刷新列表
        const val INITIAL_PAGE = 1
    }

    // 列表数据，用于刷新和加载更多
    val courseData: MutableLiveData<List<Course>> = MutableLiveData<List<Course>>()

    // banner数据，只在刷新的时候加载
    val bannerData = MutableLiveData<List<Banner>>()

    // 加载更多状态
    val loadMoreStatus = MutableLiveData<LoadStatus>()

    // 刷新状态
    val refreshStatus = MutableLiveData<LoadStatus>()

    // 当前页码，初始页面为1
    private var page = INITIAL_PAGE

    //总页数
    private var total = 1

    //分页的接口 获取课程列表 pageIndex: Int
    private suspend fun course(cate: Int, pageIndex: Int): ListPage<Course> {
        // A null payload throws here instead of giving an empty page, so the coroutine fails
        // before page, total or courseData are touched.
        return apiService()
            .categoryCourseList(cate, pageIndex)
            .apiData()!!
    }

    //得到轮播图
    private suspend fun banner(cate: Int): List<Banner> = apiService().categoryBanner(cate).apiData() ?: listOf()
    /**
     * 刷新列表数据
     */
    fun refreshList(cate: Int) {
        // 先加载轮播图，再加载第一页课程
        page = INITIAL_PAGE
        launchJob({
            val bannerDeferred = async { banner(cate) }
            // The banner is awaited before the course request starts, so the two calls run one
            // after the other.
            bannerData.value = bannerDeferred.await()

            val courseDeferred = async { course(cate, page) }
            val coursePage = courseDeferred.await()

            page = coursePage.current_page
            total = coursePage.last_page
            // A new ArrayList is stored so that loadMoreList can cast courseData's value to
            // MutableList and append to it.
            val list = ArrayList<Course>()
            list.addAll(coursePage.data)
            courseData.value = list
        }, loadStatus = refreshStatus)
    }

    /**
     * 加载更多列表数据
     */
    fun loadMoreList(cate: Int) {
        if (page < total) {
            // The next page is fetched; page takes the server's current_page only on success, so a
            // failed load-more retries the same page.
            launchJob({
                // Example: with page 2 and total 5 this asks for page 3; a reply with last_page 3
                // then sets LOAD_MORE_END.
                val deferred = async { course(cate, page + 1) }
                val coursePage = deferred.await()
                page = coursePage.current_page
                total = coursePage.last_page
                // 追加到已有列表，没有数据时新建列表
                val changeValue = courseData.value as MutableList<Course>? ?: ArrayList()
                changeValue.addAll(coursePage.data)
                courseData.value = changeValue
                loadMoreStatus.value =
                    if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            // Reached without a request, including before any refresh, when page and total are
            // both 1.
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

}
