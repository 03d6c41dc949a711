/*
 * Builds the section lists behind two video pickers, one for a character's writing videos and one
 * for text recitation videos, and tracks which video is playing. Each list is a header row
 * followed by video rows. setupWordInfo or setupWordVideoList fills the writing list and
 * setupSongDuList fills the recitation list, each posting to LiveData and keeping a plain copy for
 * lookups. The select methods index into those copies, so a setup call must come first, and
 * setupWord should precede setupWordInfo because the writing sections depend on the chosen word's
 * type.
 */
package com.welrinor.yixuebangbang.home.word.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.XieZi.data.WordType
import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.word.data.WordVideoSection
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State

class WordVideoViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    //写字相关
    private var _selectedWord :Word? = null
    /**
     * Position in the writing list of the last video chosen through selectVideoAt;
     * setupWordVideoList marks the row at this position as selected.
     */
    private var _selectedIndex = 0
    /**
     * Plain copy of the last writing list, read directly by selectVideoAt because postValue hands
     * the value to observers only later.
     */
    private var _wordVideoSectionList = mutableListOf<WordVideoSection>()
    private val _videoList = MutableLiveData<List<WordVideoSection>>()
    val videoList: MutableLiveData<List<WordVideoSection>> get() = _videoList

    //课文识读相关
    private var _sdVideoSectionList = mutableListOf<WordVideoSection>()
    private val _sdVideoList = MutableLiveData<List<WordVideoSection>>()
    val sdVideoList: MutableLiveData<List<WordVideoSection>> get() = _sdVideoList

    private val _playingVideo = MutableLiveData<WordVideo>()
    val playingVideo: MutableLiveData<WordVideo> get() = _playingVideo
    //为识读相关界面加载数据控制标志
    val requestLoadData = MutableLiveData<State>()
    /**
     * Position in the recitation list of the last chosen video, shared by setupSongDuList for
     * marking and by selectSongDuVideoAt for updating.
     */
    private var _selectedSDIndex = 1
    private var _wordInfoData = MutableLiveData<WordInfoRsp>()
    val wordInfoData: MutableLiveData<WordInfoRsp> get() = _wordInfoData

    val wordVideoSectionList: List<WordVideoSection> get() = _wordVideoSectionList

    val sdVideoSectionList: List<WordVideoSection> get() = _sdVideoSectionList

    val selectWord:Word? get() = _selectedWord
    val selectedIndex: Int get() = _selectedIndex

    val selectedSDIndex: Int get() = _selectedSDIndex

    // The same in the Java form CommonWordVideoActivity calls.
    @JvmName("videoListData") fun getVideoList() = videoList
    @JvmName("playingVideoData") fun getPlayingVideo() = playingVideo
    @JvmName("selectedIndexValue") fun getSelectedIndex() = selectedIndex
    @JvmName("wordVideoSections") fun getWordVideoSectionList() = wordVideoSectionList

    fun setupWord(word: Word) {
        _selectedWord = word
    }

    /**
     * For a writeWord, a VIP user and a grade above 2, the rows are: 0 header, 1–2 the ZY and YB
     * videos, 3 header, 4–6 the three hard-pen videos, 7 header, 8–9 the OT and YT videos. A
     * non-VIP user gets only the header at 3 and the BS video at 4, and any other word type stops
     * after row 2.
     */
    fun setupWordInfo(wordInfo: WordInfo) {
        val isVip = UserContext.instance.isVip
        val expVideos = mutableListOf(WordVideo(WordVideoType.ZY, wordInfo.ziyuan_url),
            WordVideo(WordVideoType.YB, wordInfo.yanbian_url))
        val hardVideos = mutableListOf(WordVideo(WordVideoType.BS, wordInfo.bishun_url),
            WordVideo(WordVideoType.YBSF, wordInfo.yingbikaishu_url),
            WordVideo(WordVideoType.BSSF, wordInfo.banshu_url))
        val maoVideos = mutableListOf(WordVideo(WordVideoType.OT, wordInfo.maobiouti_url),
            WordVideo(WordVideoType.YT, wordInfo.maobiyanti_url))
        val videos = mutableListOf<WordVideoSection>()
        videos.add(WordVideoSection(true, "说文解字"))
        videos.addAll(expVideos.map { WordVideoSection(false, it) })
        //不是阅读时，添加硬笔、毛笔书写部分
        selectWord?.let {
            if (it.type == WordType.writeWord) {
                videos.add(WordVideoSection(true, "硬笔书写"))
                if (isVip) {
                    videos.addAll(hardVideos.map { WordVideoSection(false, it) })
                    // Reads the first character of the selected grade string as the grade number,
                    // so a grade starting with "3" gives 3 and adds the brush section.
                    val grade = UserContext.instance.selectedGrade.substring(0, 1).toInt()
                    if (grade> 2) {
                        videos.add(WordVideoSection(true, "毛笔书写"))
                        videos.addAll(maoVideos.map { WordVideoSection(false, it) })
                    }
                } else {
                    videos.add(WordVideoSection(false, WordVideo(WordVideoType.BS, wordInfo.bishun_url)))
                }
            }
        }
        // Unlike setupWordVideoList and setupSongDuList, no row is marked selected here.
        _videoList.postValue(videos)
        _wordVideoSectionList = videos
    }

    //加入课文识读相关的
    fun setupSongDuList(list: List<SongDu>) {
        val songDuList = mutableListOf<WordVideoSection>()
        songDuList.add(WordVideoSection(true, "课文诵读"))
        // Each SongDu adds two rows, its SD video and then its LD video, so n entries give 2n
        // video rows after the header.
        val sds = mutableListOf<WordVideo>().apply {
            list.forEach {
                this.add(WordVideo(WordVideoType.SD, it.songdu_url))
                this.add(WordVideo(WordVideoType.LD, it.langdu_url))
            }
        }
        songDuList.addAll(sds.map { WordVideoSection(false, it) })
        // Index 0 is the header, so the default of 1 marks the first 诵读 video. An empty list
        // leaves only the header, and then no row is marked.
        songDuList.getOrNull(selectedSDIndex)?.selected = true
        _sdVideoList.postValue(songDuList)
        _sdVideoSectionList = songDuList
    }

    //填充videoList数据的方法
    fun setupWordVideoList(list: List<WordVideo>) {
        val videos = mutableListOf<WordVideoSection>()
        videos.add(WordVideoSection(true, "说文解字"))
        videos.addAll(list.map { WordVideoSection(false, it) })
        // Marks the row at the stored selectedIndex, which is the header row while the index is
        // still 0.
        videos[selectedIndex].selected = true
        _videoList.postValue(videos)
        _wordVideoSectionList = videos
    }

    /**
     * Maps a section number to the first video row of that section in the layout setupWordInfo
     * builds: 0 goes to row 1, 1 to row 4 and 2 to row 8. When the list is shorter, for example
     * with no brush section, row 8 is out of range and -1 is returned.
     */
    fun selectSection(index: Int) :Int{
        return when(index) {
            0 -> selectVideoAt(1)
            1 -> selectVideoAt(4)
            2 -> selectVideoAt(8)
            else -> -1
        }
    }

    /**
     * Returns the index on success, or -1 when the index is out of range or lands on a header,
     * whose object is not a WordVideo. The rows' selected flags are left as they are.
     */
    fun selectVideoAt(index: Int):Int {
        if (index >= _wordVideoSectionList.size || index < 0)
            return -1
        val videoSection = _wordVideoSectionList[index]
        if (videoSection.`object` is WordVideo) {
            _selectedIndex = index
            _playingVideo.postValue(videoSection.`object`)
        } else
            return -1
        return index
    }

    /**
     * Applies the same checks as selectVideoAt to the recitation list. It posts to the same
     * playingVideo, so a pick here replaces whatever the writing list was playing.
     */
    fun selectSongDuVideoAt(index: Int):Int {
        if (index >= _sdVideoSectionList.size || index < 0)
            return -1
        val videoSection = _sdVideoSectionList[index]
        if (videoSection.`object` is WordVideo) {
            _selectedSDIndex = index
            _playingVideo.postValue(videoSection.`object`)
        } else
            return -1
        return index
    }

    fun  getWordDetail(word: String) {
        // When a result is already loaded, the load counts as a refresh and its progress goes to
        // requestLoadData. The first load reports through the inherited loadState instead.
        if (_wordInfoData.value != null)
            mRepository.getWordDetail(word, _wordInfoData, requestLoadData)
        else
            mRepository.getWordDetail(word, _wordInfoData, loadState)
    }
}
