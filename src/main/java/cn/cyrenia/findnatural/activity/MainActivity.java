/*
 * Hosts the three bottom tabs. onCreate builds a FragmentHot, a FragmentCategory and a
 * FragmentPerson and adds all three to R.id.fl_content at once. From then on the tabs only show or
 * hide them, so each fragment keeps its view while another tab is on screen. A tab click maps the
 * clicked TextView to its index in tabs, which must line up with fragments by position. The public
 * static fragmentPerson is replaced on every create.
 */
package cn.cyrenia.findnatural.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.fragment.FragmentCategory;
import cn.cyrenia.findnatural.fragment.FragmentHot;
import cn.cyrenia.findnatural.fragment.FragmentPerson;

/**
 * 主界面：底部三个标签切换热点、分类和我的
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static FragmentPerson fragmentPerson;
    private Fragment[] fragments;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew on every create, also after recreate() for night mode, so
        // the saved fragment state is not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        fragmentPerson = new FragmentPerson();
        fragments = new Fragment[]{new FragmentHot(), new FragmentCategory(), fragmentPerson};
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_hot),
                (TextView) findViewById(R.id.tv_tab_category),
                (TextView) findViewById(R.id.tv_tab_person)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // commitNow adds the three fragments synchronously, so the show/hide transaction in
        // showTab finds them already added.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, fragments[0])
                .add(R.id.fl_content, fragments[1])
                .add(R.id.fl_content, fragments[2])
                .commitNow();
        // Index 0 makes the hot tab the visible one after every create, coloured colorMainOn,
        // while the other two are hidden and grey.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Views are compared by identity, so a view that is not one of the tabs changes
            // nothing.
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorMainOn : R.color.colorGray));
        }
        transaction.commit();
    }
}
