/*
 * Wraps one inflated RecyclerView item view and gives chainable setters that find a child by id
 * and change its text, style, image, visibility, progress, tags or listeners. Child lookups go
 * through getView, which keeps each view found by findViewById in a sparse array keyed by id, so a
 * rebind does not search the hierarchy again. Each setter returns the same holder, so several
 * updates can be written as one chained expression. The setText-Ft, append-Ft and setImageUrl
 * variants pass the root view to ViewFindUtils instead of using the cache.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;

public class ViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Cache from view id to child view, filled lazily by getView and findView; it lives as long as
     * the holder and so spans rebinds of recycled holders.
     */
    private SparseArrayCompat< View > views;
    /**
     * Kept only to resolve colour resources in setTextColorRes; the image URL setters take their
     * own context argument instead.
     */
    private Context context;
    /**
     * The same view passed to the RecyclerView.ViewHolder constructor, kept so lookups and
     * getConvertView need no cast.
     */
    private View rootView;

    public ViewHolder(Context context, View itemView )
    {
        super( itemView );
        this.context=context;
        rootView=itemView;
        views = new SparseArrayCompat< View >();

    }

    public static ViewHolder fromView(Context context,View view){
        return new ViewHolder( context,view );
    }
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId )
    {
        // Inflating against the parent with attachToRoot false gives the item the parent's layout
        // params without adding it; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from( context ).inflate( layoutId, parent, false );
        ViewHolder holder = new ViewHolder(context, itemView );
        return holder;
    }


   public ViewHolder setTag(int viewId,Object tag){

        // If the id is not in this item, the lookup yields null and the setter does nothing but
        // still returns the holder; the other setters follow the same rule.
        View view = getView( viewId );
        if (view!=null)
        {
            view.setTag( tag );
        }
        return this;
   }

    public ViewHolder setTextRes(int viewId, int resId)
    {
        // getView is generic, so the cast to TextView happens at this assignment and throws
        // ClassCastException if the id names a view of another type.
        TextView view = getView( viewId );
        if (view!=null)
        {
            view.setText( resId );
        }
        return this;
    }

    public ViewHolder setText( int viewId, CharSequence text )
    {
        TextView view = getView( viewId );
        if (view!=null)
        {
            view.setText( text );
        }
        return this;
    }
    public ViewHolder setTextColor(int viewId, int color){
        TextView view = getView( viewId );
        if (view!=null)
        {
            view.setTextColor( color );
        }
        return this;
    }

    public ViewHolder setTextColorRes( int viewId, int textColorRes){
        TextView view = getView( viewId );
        if (view!=null)
        {
            // The resource id is resolved to a colour int through the stored context, so a
            // colour-state resource yields only its default colour.
            view.setTextColor( ContextCompat.getColor( context,textColorRes ) );
        }
        return this;
    }

    public ViewHolder setTextStyle(int viewId,int style){
        TextView view = getView( viewId );
        if (view!=null)
        {
            // Typeface.create derives the requested style from the current face, and the
            // two-argument setTypeface turns on fake bold or italic in the paint when that face
            // lacks the style.
            view.setTypeface( Typeface.create( view.getTypeface(), style ), style );
        }
        return this;
    }
    public ViewHolder setHtmlText(final int id, CharSequence html)
    {
        final TextView view = getView(id);
        if (view != null)
        {
            // String.valueOf turns a null argument into the four-letter text "null", which is then
            // shown instead of an empty view.
            view.setText( HtmlUtils.fromHtml( String.valueOf( html ) ) );
        }
        return this;
    }

    public ViewHolder setTypefaceForIds( Typeface tf, int... ids)
    {
        for (int id : ids)
        {
            TextView view = getView(id);
            if (view != null)
            {
                view.setTypeface(tf);
                // OR-ing in the subpixel flag keeps whatever paint flags the view already had,
                // such as underline or strike-through.
                view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
        return this;
    }

    public ViewHolder setVisibility(final int id, int visibility )
    {
        final View view = getView(id);
        if (view != null)
        {

            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewHolder setVisible(final int id, boolean visible )
    {
        final View view = getView(id);
        if (view != null)
        {
            // False maps to GONE rather than INVISIBLE, so a hidden view also gives up its space
            // in the layout.
            view.setVisibility( visible? View.VISIBLE:View.GONE);
        }
        return this;
    }

    public ViewHolder append( int viewId, CharSequence text )
    {
        TextView view = getView( viewId );
        if (view!=null)
        {
            // Adds to the end of the current text, so rebinding a recycled holder without a
            // setText first keeps the text from the earlier item.
            view.append( text );
        }
        return this;
    }

    public ViewHolder setRichText(final int id, CharSequence text)
    {
        TextView textView = getView(id);
        if (textView != null)
        {
            textView.setText( HtmlUtils.fromHtml( String.valueOf( text ) ) );
            // Unlike setHtmlText, this installs LinkMovementMethod so link spans from the HTML
            // respond to taps.
            textView.setMovementMethod( LinkMovementMethod.getInstance() );
        }
        return this;
    }

    public <T extends View> T findView( int viewId )
    {
        View view =  views.get( viewId );
        // A null result is stored too, but since the cache then returns null again, a missing id
        // is searched on every call.
        if ( view==null )
        {
            view=   rootView.findViewById( viewId );
            views.put( viewId, view );
        }
        return ( T ) view;
    }

    public CharSequence getText( int viewId )
    {
        TextView view = getView( viewId );
        // An absent view reads as an empty string rather than null.
        return view != null ? view.getText() : "";
    }

    /** As setText, in traditional characters where the language asks for them. */
    public ViewHolder setTextFt( int viewId, CharSequence text )
    {
        // Looks the view up from the root through ViewFindUtils, so the cache is not used or
        // filled.
        ViewFindUtils.setTextFt( rootView, viewId, text );
        return this;
    }

    public ViewHolder appendFt( int viewId, CharSequence text )
    {
        ViewFindUtils.appendFt( rootView, viewId, text );
        return this;
    }

    public ViewHolder setImageUrl( int viewId, Context context, String url )
    {
        // The context used here is the argument, not the one stored in the holder.
        ViewFindUtils.setImageUrl( rootView, viewId, context, url );
        return this;
    }

    public ViewHolder setImageUrl( int viewId, Context context, String url, int defaultImageResId )
    {
        ViewFindUtils.setImageUrl( rootView, viewId, context, url, defaultImageResId );
        return this;
    }

    public ViewHolder setImageUrl( int viewId, Context context, String url, int defaultImageResId, boolean circleCrop )
    {
        ViewFindUtils.setImageUrl( rootView, viewId, context, url, defaultImageResId, circleCrop );
        return this;
    }

    public View getConvertView()
    {
        return rootView;
    }

    public <T extends View> T getView( int viewId )
    {
        // Same lookup-and-cache steps as findView; the unchecked cast to T is only checked where
        // the caller assigns the result.
        View view=  views.get( viewId );
        if (view==null)
        {
            view =   rootView.findViewById( viewId );
            views.put( viewId,view );
        }
        return (T)view;
    }
    public ViewHolder linkify(int viewId){
        TextView view = getView( viewId );
        if (view!=null)
        {
            // Linkify.ALL scans the current text for web, email and phone links, so it must run
            // after the text is set.
            Linkify.addLinks( view, Linkify.ALL );
        }
        return this;
    }

    @SuppressLint( "NewApi" )
    public ViewHolder setAlpha(int viewId, float value)
    {
        View view = getView( viewId );
        if (view != null)
        {
            view.setAlpha(value);
        }
        return this;
    }

    public ViewHolder setBackground(final int id, Drawable background )
    {
        View view = getView(id);
        if (view != null)
        {
            view.setBackground(background);
        }
        return this;
    }
    public ViewHolder setBackgroundColor(final int id, int color)
    {
        View view = getView(id);
        if (view != null)
        {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public ViewHolder setBackgroundRes(final int id, int backgroundRes)
    {
        View view = getView(id);
        if (view != null)
        {
            view.setBackgroundResource(backgroundRes);
        }
        return this;
    }

    public ViewHolder setChecked( int viewId, boolean checked )
    {
        // The cast throws ClassCastException unless the view implements Checkable; only a missing
        // view passes the null check.
        Checkable view = (Checkable) getView( viewId );
        if (view!=null)
        {
            view.setChecked( checked );
        }
        return this;
    }

    //region ::需要强转的
    public ViewHolder setImageBitmap( int viewId, Bitmap bm )
    {

        // The explicit cast throws ClassCastException if the id names a view that is not an
        // ImageView.
        ImageView view = (ImageView) getView( viewId );
        if (view!=null)
        {
            view.setImageBitmap( bm );
        }
        return this;
    }

    public ViewHolder setImageDrawable( int viewId, Drawable drawable )
    {
        ImageView view = (ImageView) getView( viewId );
        if (view!=null)
        {
            view.setImageDrawable( drawable );
        }
        return this;
    }

    public ViewHolder setImageResource( int viewId, int resid )
    {
        ImageView view = (ImageView) getView( viewId );
        if (view!=null)
        {
            view.setImageResource( resid );
        }
        return this;
    }

    public ViewHolder setMax( int viewId, int max )
    {
        ProgressBar view = (ProgressBar) getView( viewId );
        if (view!=null)
        {
            view.setMax( max );
        }
        return this;
    }

    //endregion

    public ViewHolder setOnClickListener( int viewId,View.OnClickListener listener )
    {
        View view=getView( viewId );
        if (view!=null)
        {
            view.setOnClickListener( listener );
        }

        return this;
    }

    public ViewHolder setLongClickListener( int viewId,View.OnLongClickListener listener )
    {
        View view=getView( viewId );
        if (view!=null)
        {
            view.setOnLongClickListener( listener );
        }
        return this;
    }

    public ViewHolder setTouchListener( int viewId,View.OnTouchListener listener )
    {
        View view=getView( viewId );
        if (view!=null)
        {
            view.setOnTouchListener( listener );
        }
        return this;
    }

    public ViewHolder setProgress( int viewId, int progress )
    {
        ProgressBar view = (ProgressBar) getView( viewId );
        if (view!=null)
        {
            view.setProgress( progress );
        }
        return this;
    }

    public ViewHolder setProgressAndMax( int viewId, int progress, int max )
    {
        ProgressBar view = (ProgressBar) getView( viewId );
        if (view!=null)
        {
            // Max is set before progress because ProgressBar clamps progress to the current max:
            // with max 100, progress 150 and max 200, setting progress first would leave it at
            // 100.
            view.setMax( max );
            view.setProgress( progress );
        }
        return this;
    }

    public ViewHolder setRating( int viewId, float rating )
    {
        RatingBar view = (RatingBar) getView( viewId );
        if (view!=null)
        {
            view.setRating( rating );
        }
        return this;
    }

    public ViewHolder setRatingAndMax( int viewId, float rating, int max )
    {
        RatingBar view = (RatingBar) getView( viewId );
        if (view!=null)
        {
            // RatingBar clamps its rating to the number of stars the same way, so the max must be
            // set first.
            view.setMax( max );
            view.setRating( rating );
        }
        return this;
    }

    public ViewHolder setSelected( int viewId, boolean selected )
    {
        View view=getView( viewId );
        if (view!=null)
        {
            view.setSelected( selected );
        }
        return this;
    }

    public ViewHolder setTag( int viewId, int key, Object obj )
    {
        View view=getView( viewId );
        if (view!=null)
        {
            // The platform accepts only keys that are resource ids and throws
            // IllegalArgumentException for other ints.
            view.setTag( key,obj );
        }
        return this;
    }
}
