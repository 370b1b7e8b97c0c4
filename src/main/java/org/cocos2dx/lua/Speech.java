/*
 * Sets up the Baidu speech synthesizer and speaks text on request. The constructor first copies
 * the two data files from assets into the Cocos2dx file directory if they are missing. It then
 * gives the shared SpeechSynthesizer their paths, the credentials from Const and the voice
 * settings, and calls initTts last. speech stops any current output and then speaks the new text.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.media.AudioManager;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Speech {
    Activity context;

    public Speech(Activity context) {
        // context must be set before copyFile runs, because copyFile reads the assets through this
        // field.
        this.context = context;
        String textModelFile = Cocos2dxHelper.sFileDirectory + "/"
                + Const.TEXT_FILENAME;
        File textModel = new File(textModelFile);
        // Only the file's presence is checked, so a file that already exists is never copied
        // again.
        if (!textModel.exists()) {
            copyFile(Const.TEXT_FILENAME, textModelFile);
        }
        String speechModelFile = Cocos2dxHelper.sFileDirectory + "/"
                + Const.MODEL_FILENAME;

        File speechModel = new File(speechModelFile);
        if (!speechModel.exists()) {
            copyFile(Const.MODEL_FILENAME, speechModelFile);
        }


        SpeechListener listener = new SpeechListener();
        // 设置上下文
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        // 注册监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

        mSpeechSynthesizer.setAppId(Const.BAIDUSPEAKAppId);

        mSpeechSynthesizer.setApiKey(Const.BAIDUSPEAKAppKey, Const.BAIDUSPEAKAppSecret);
        // These paths point at the copies made above, so the copying must finish before initTts.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);

        // Each value is passed as a string, as setParam takes them.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "4");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "3");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "6");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
        // STREAM_MUSIC makes the speech follow the media volume.
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 初始化
        mSpeechSynthesizer.initTts(TtsMode.MIX);


    }

    public void copyFile(String assFile, String toFile) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = context.getAssets().open(assFile);
            fs = new FileOutputStream(toFile);
            int byteread = 0; // 读取的字节数
            // Reads in chunks of up to 1444 bytes and prints the running total after each chunk.
            byte[] buffer = new byte[1444];
            int bytesum = 0;
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread;
                System.out.println(bytesum);

                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            // On failure the catch block closes the streams instead, and any error while closing
            // them is ignored.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            try {
                if (inStream != null) inStream.close();
                if (fs != null) {
                    fs.close();
                    // A part-copied model is removed, so the next start copies it again.
                    new File(toFile).delete();
                }
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Every callback is empty, so start, progress, finish and error events have no effect here.
     */
    class SpeechListener implements SpeechSynthesizerListener {

        @Override
        public void onSynthesizeStart(String s) {

        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

        }

        @Override
        public void onSynthesizeFinish(String s) {

        }

        @Override
        public void onSpeechStart(String s) {

        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {

        }

        @Override
        public void onSpeechFinish(String s) {

        }

        @Override
        public void onError(String s, SpeechError speechError) {

        }
    }

    protected SpeechSynthesizer mSpeechSynthesizer;
    public void speech(String text){
        // Stopping first makes the new text replace any speech already in progress.
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.speak(text);
    }


}
