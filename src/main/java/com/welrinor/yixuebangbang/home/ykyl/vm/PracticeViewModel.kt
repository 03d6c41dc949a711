/*
 * Builds a list of handwriting practice entries from words and, when one is selected, fetches its
 * details and posts the matching writing video. setupWordList fills both the videoList LiveData
 * and the plain list that selectVideoAt indexes into. selectVideoAt records the selection and
 * routes the entry's name to a pinyin or character lookup in KewenRepository, which fills
 * pinYinInfoData or wordInfoData. setupPinYinInfo and setupWordInfo turn such a detail into the
 * WordVideo posted on playingVideo.
 */
package com.welrinor.yixuebangbang.home.ykyl.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.data.model.PracticeVideo
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.word.data.PinYingInfo
import com.welrinor.yixuebangbang.home.word.data.PinYingInfoRsp
import com.welrinor.yixuebangbang.home.word.data.WordVideoSection
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State

class PracticeViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    val requestLoadData = MutableLiveData<State>()

    private var _wordVideoSectionList = mutableListOf<WordVideoSection>()
    val wordVideoSectionList: MutableList<WordVideoSection> get() = _wordVideoSectionList

    private val _videoList = MutableLiveData<List<WordVideoSection>>()
    val videoList get() = _videoList

    private val _playingVideo = MutableLiveData<WordVideo?>()
    val playingVideo get() = _playingVideo

    private var _selectedIndex : Int = 0
    val selectedIndex get() = _selectedIndex

    private var _wordInfoData = MutableLiveData<WordInfoRsp>()
    val wordInfoData get() = _wordInfoData

    private var _pinYinInfoData = MutableLiveData<PinYingInfoRsp>()
    val pinYinInfoData get() = _pinYinInfoData

    /**
     * Returns the index on success, or -1 when it is out of range or points at a header such as
     * index 0 after setupWordList; on -1 the selection stays unchanged.
     */
    fun selectVideoAt(index : Int) : Int{
        if(index>= _wordVideoSectionList.size || index<0)
            return -1

        val videoSection = _wordVideoSectionList[index]
        if(videoSection.`object` !is PracticeVideo){
            return -1
        }

        _selectedIndex = index

        // A name made only of pinyin letters, such as "mā", goes to the pinyin lookup; any other
        // name, such as a Chinese character, goes to the word lookup.
        if(isPinYin(videoSection.`object`.name)){
            getPinYinDetail(videoSection.`object`.name)
        }else {
            getWordDetail(videoSection.`object`.name)
        }

        return  index
    }

    fun setupWordList(list : List<Word>){
        val videoSectionList = mutableListOf<WordVideoSection>()
        // The header always sits at index 0, so the word at position i of the list ends up at
        // index i + 1.
        videoSectionList.add(WordVideoSection(true, "硬笔书写"))

        videoSectionList.addAll(list.map {
            WordVideoSection(false, PracticeVideo(WordVideoType.YB,"",it.shengzi))
        })

        _videoList.postValue(videoSectionList)
        // The plain list is swapped at once, while observers of videoList get the new list later
        // because postValue delivers on the main thread.
        _wordVideoSectionList = videoSectionList
    }

    fun setupWordInfo(wordInfo: WordInfo){
        var grade = UserContext.getInstance().selectedGrade
        // Only the first character of the grade is parsed, so a grade starting with "2" gives 2
        // and picks the pencil regular-script video.
        grade = grade.substring(0,1)
        val gradeInt = grade.toInt()
        if(gradeInt < 3){
            // 1-2年级 铅笔楷书
            var video =  WordVideo(WordVideoType.YB, wordInfo.qianbikaishu_url)
            _playingVideo.postValue(video)
        }else{
            // 3年级及以上 中性笔
            var video =  WordVideo(WordVideoType.YB, wordInfo.zhongxingbi_url)
            _playingVideo.postValue(video)

        }
    }

    fun setupPinYinInfo(pinYinInfo : PinYingInfo){
        // With no write_url the method returns without posting, so playingVideo keeps its current
        // value.
        var write_url = pinYinInfo.write_url?:return

        var video =  WordVideo(WordVideoType.YB, write_url)
        _playingVideo.postValue(video)
    }


    fun getWordDetail(word: String) {
        // Once word info has been loaded, later lookups report progress through requestLoadData
        // rather than the base loadState.
        if (_wordInfoData.value != null)
            mRepository.getWordDetail(word, _wordInfoData, requestLoadData)
        else
            mRepository.getWordDetail(word, _wordInfoData, loadState)
    }

    fun getPinYinDetail(pinyin : String){
        if (_wordInfoData.value != null)
            mRepository.getPinYingDetail(pinyin, _pinYinInfoData,requestLoadData)
        else
            mRepository.getPinYingDetail(pinyin,_pinYinInfoData,loadState)
    }

    fun isPinYin(string: String) : Boolean{
        
        // Every character must match; an empty string has none to fail, so it counts as pinyin.
        for( ch in string.toCharArray()){
            if(!isPinyinCharacter(ch))
                return false
        }

        return true
    }

    fun isPinyinCharacter(ch : Char) : Boolean{
        val regEx = "[a-zA-Zāáǎàēéěèīíǐìōóǒòūúǔùüǘǚǜǖ]"
        return Regex(regEx).matches(ch.toString())
    }

}
