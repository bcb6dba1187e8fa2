/*
 * Binds one recommendation entry, which may be a topic, a note or a pinned subject, into a shared
 * card layout. bind first hides the card and then dispatches on the numeric type to one of three
 * binders. Each binder shows the card, fills the title, creator, description and type label, and
 * passes at most three image URLs to the image layout. A type outside 1 to 3 leaves the card
 * hidden.
 */
package study.home.recommend;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendTopic;
import com.elnoren.mobile.study.home.homepage.bean.StickySubject;
import com.elnoren.mobile.study.home.mainpage.view.RecommendImageLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public AppCompatTextView titleView;
    public RecommendImageLayout imageLayout;
    public AppCompatTextView creatorView;
    public AppCompatTextView descView;
    public AppCompatTextView typeView;
    public View dividerView;

    public RecommendViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        container = itemView.findViewById(R.id.ll_recommend_container);
        titleView = itemView.findViewById(R.id.tv_recommend_title);
        imageLayout = itemView.findViewById(R.id.ll_images);
        creatorView = itemView.findViewById(R.id.tv_recommend_creator);
        descView = itemView.findViewById(R.id.tv_recommend_desc);
        typeView = itemView.findViewById(R.id.tv_recommend_type);
        dividerView = itemView.findViewById(R.id.view_divider);
    }

    public void bind(HomeRecommend recommend, int position) {
        // Hidden up front, so an unrecognised type shows nothing from a previous bind. Each binder
        // makes the card visible again.
        container.setVisibility(View.GONE);
        // Type 1 reads the topic, 2 the note and 3 the sticky subject; only the object matching
        // the type is read.
        if (recommend.getType() == 1) {
            bindTopic(recommend.getTopic());
        } else if (recommend.getType() == 2) {
            bindNote(recommend.getNote());
        }else if(recommend.getType() == 3){
            bindSubject(recommend.getStickySubject());
        }
    }

    private void bindTopic(RecommendTopic topic){
        container.setVisibility(View.VISIBLE);
        titleView.setText(topic.getTitle());
        creatorView.setText(topic.getCreaterName());
        descView.setText(topic.getCircleName());
        typeView.setText(R.string.string_home_topic);

        // A null or empty image list hides the image layout instead of passing it an empty list.
        if(topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty()){
            imageLayout.setVisibility(View.GONE);
        }else{
            List<String> urls = new ArrayList<>();
            for(RecommendTopic.RecommendTopicImage topicImage : topic.getContent_imgs()){
                urls.add(topicImage.getImgUrl());
            }

            // Keeps only the first three URLs; five images, for example, give a list of three.
            // subList returns a view of the new local list.
            if(urls.size() > 3)
                urls = urls.subList(0, 3);

            imageLayout.setImages(urls);
        }
    }

    private void bindNote(NoteInfo noteInfo){
        container.setVisibility(View.VISIBLE);
        titleView.setText(noteInfo.getTitle());
        creatorView.setText(noteInfo.getCreaterName());
        descView.setText(noteInfo.getNotebookName());
        typeView.setText(R.string.string_home_note);

        if(noteInfo.getImgs() == null || noteInfo.getImgs().isEmpty()){
            imageLayout.setVisibility(View.GONE);
        }else{
            List<String> urls = new ArrayList<>();
            for(NoteImage noteImage : noteInfo.getImgs()){
                urls.add(noteImage.getImgUrl());
            }

            // Same three-image cap as for topics.
            if(urls.size() > 3)
                urls = urls.subList(0, 3);

            imageLayout.setImages(urls);
        }
    }


    private void bindSubject(StickySubject subject){
        container.setVisibility(View.VISIBLE);

        titleView.setText(subject.getResTitle());
        // Subjects have no creator, so the text is cleared to stop a recycled holder from showing
        // the previous entry's creator.
        creatorView.setText("");
        descView.setText(subject.getMagname());
        typeView.setText(R.string.string_home_subject);

        if(subject.getImgs() == null || subject.getImgs().isEmpty()){
            imageLayout.setVisibility(View.GONE);
        }else{
            List<String> urls = new ArrayList<>();

            for(StickySubject.SubjectImage image : subject.getImgs()){
                urls.add(image.getImgUrl());
            }

            // Same three-image cap as for topics and notes.
            if(urls.size() > 3)
                urls = urls.subList(0, 3);

            imageLayout.setImages(urls);
        }
    }
}
