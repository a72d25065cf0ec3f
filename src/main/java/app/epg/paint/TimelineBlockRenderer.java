package app.epg.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.ImageColorAnalyzer;
import com.draratro.util.ScreenUtil;

import app.epg2.EpgEngine;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Класс для отрисовки ячеек в ТВ гиде
 */
public class TimelineBlockRenderer extends EpgDrawer {
    /**
     * phoneScreen must be set before loadDimensions runs, because that method picks the vertical
     * offsets from it.
     */
    public TimelineBlockRenderer(Context context, EpgEngine engine) {
        super(context, engine);
        this.context = context;
        phoneScreen = ScreenUtil.isPhoneScreen(context);
        loadDimensions(context);
    }

    @Override
    public void clearBitmapCache() {
        // Clearing the marked URLs together with the bitmaps means a reloaded image is
        // colour-analysed again and does not keep a highlight from its previous load.
        loadedImageUrls.clear();
        super.clearBitmapCache();
    }

    @Override
    public void drawBackground(Canvas c, FloatRect viewPort) {
        // Обновляем размер
        shadowRect.top = 0;
        shadowRect.left = 0;
        shadowRect.bottom = viewPort.getHeight();
        // The strip runs from x 0 for labelInset + contentWidth and spans the full viewport
        // height.
        shadowRect.right = labelInset + contentWidth;

        // Рисуем прямоугольник в левой части экрана
        c.drawRect(shadowRect, backgroundPaint);
    }

    @Override
    public void drawCell(Canvas c, Channel2 cell, FloatRect viewPort, float cWidth, float cHeight) {
        // The vertical position and the height are scaled by the row height, and the top is shifted
        // by the scroll. For
        // example, row 3, cHeight 100, topOffset 20 and viewTop 150 give a top of 170. The x and
        // the width are used as they are.
        blockRect.top = (cell.y * cHeight) + topOffset - viewPort.getTop();
        blockRect.left = cell.x;
        blockRect.bottom = blockRect.top + (cell.height * cHeight);
        blockRect.right = blockRect.left + cell.width;

        // Отрисовываем рамку для ячейки и шапку
        drawFrame(c, cell, viewPort.getTop(), cHeight);

        // Отрисовываем заголовок передачи и номер программы
        c.save();
        // The clip stops 2 px short of the right edge, so the title and the number cannot reach
        // the cell's last 2 px.
        c.clipRect(blockRect.left, blockRect.top, blockRect.right - 2, blockRect.bottom);
        drawTitle(c, cell);
        drawChannelNumber(c, cell);
        // Restoring here lifts the clip, so the thumbnail and the icon drawn below are not cut by
        // it.
        c.restore();

        // Отрисовываем изображение
        drawThumbnail(c, cell, viewPort.getTop(), cHeight);

        // Рисуем иконку, если передача воспроизводима
        drawPlayableIcon(c, cell, viewPort.getTop(), cHeight);
    }

    @Override
    public void drawOverlay(Canvas c, RectF boundRect) {
        // Ничего не отрисовываем тут
    }

    /**
     * Вызывается для битмапа, полученного по url.
     *
     * @param url    url, по которому хранится битмап
     * @param bitmap загруженное изображение
     */
    @Override
    public void onBitmapCached(String url, Bitmap bitmap) {
        // URLs already marked as containing white are not analysed again. Unmarked URLs are
        // analysed every time their bitmap is cached.
        if (loadedImageUrls.contains(url)) return;
        // The callback holds the renderer only weakly, so a pending analysis does not keep it
        // reachable.
        ImageColorAnalyzer.analyzeColors(context, bitmap, new ThumbnailCallback(this, url));
    }

    /**
     * Связывает отрисовщик с данными
     *
     * @param pk данные
     */
    @Override
    synchronized public void bindCell(Channel2 pk) {
        // drawFrame compares cells by reference, so the selected cell must be the same instance
        // that is later drawn.
        this.selectedItem = pk;
    }

    /**
     * Отрисовывает миниатюру данной передачи.
     *
     * @param c        канвас, на котором рисуем
     * @param cell     ячейка для отрисовки
     * @param viewTop  верх видимого региона канваса
     * @param cellHigh высота ячейки
     */
    public final void drawThumbnail(Canvas c, Channel2 cell, float viewTop, float cellHigh) {
        // Берем изображение
        String thumbUrl = null;
        // Only the first image URL is used. The literal text "null" counts as no image.
        if ((cell.channel.getImageUrls() != null) && (cell.channel.getImageUrls().size() > 0)) {
            thumbUrl = cell.channel.getImageUrls().get(0);
            if ((thumbUrl != null) && ("null".compareTo(thumbUrl) == 0)) {
                thumbUrl = null;
            }
        }

        // Получаем изображение, если оно есть
        Bitmap image = null;
        if (thumbUrl != null) {
            image = getBitmap(thumbUrl);
        }

        if (image != null) {
            imageSrcRect.top = 0;
            imageSrcRect.left = 0;
            imageSrcRect.right = image.getWidth();
            imageSrcRect.bottom = image.getHeight();


            // Масштабируем по самой длинной из двух сторон.
            float imageWidth;
            float imageHeight;
            // The longer side is fitted: wide images take width offsetX, others take height
            // offsetY, and the aspect ratio is kept. For example, 200x100 with offsetX 80 becomes
            // 80x40. A square image takes the offsetY branch.
            if (image.getWidth() > image.getHeight()) {
                imageWidth  = image.getWidth() * (offsetX / image.getWidth());
                imageHeight = image.getHeight() * (offsetX / image.getWidth());
            } else {
                imageWidth  = image.getWidth()  * (offsetY / image.getHeight());
                imageHeight = image.getHeight() * (offsetY / image.getHeight());
            }

            // Формируем прямоугольник картинки
            imageRect.bottom = ((cell.y + cell.height) * cellHigh) + topOffset - viewTop - innerMargin;
            // The image hangs from the bottom edge computed above (the row-scaled cell bottom
            // minus innerMargin). Its right edge sits innerMargin + imageMargin in from the cell's
            // right.
            imageRect.top    = imageRect.bottom - imageHeight;
            imageRect.right  = cell.x + cell.width - innerMargin - imageMargin;
            imageRect.left   = imageRect.right - imageWidth;

            // Если url отмечен, добавляем еще
            // один бэкграунд
            if (loadedImageUrls.contains(thumbUrl)) {
                // An image whose extracted colours included pure white gets a highlightPaint
                // backing under it.
                c.drawRect(imageRect, highlightPaint);
            }

            // Рисуем картинку
            c.drawBitmap(image, imageSrcRect, imageRect, null);
        }
    }

    /**
     * Отрисовывает заголовок передачи
     *
     * @param c    канвас, на котором рисуем
     * @param cell ячейка с описанием передачи
     */
    public final void drawTitle(Canvas c, Channel2 cell) {
        String displayName = cell.channel.getDisplayName();
        if (TextUtils.isEmpty(displayName)) return;

        // Формируем путь
        titlePath.reset();
        titlePath.moveTo(
                blockRect.left + smallPadding,
                blockRect.top + titlePaint.getTextSize() + titleOffset + textBaseline
        );
        titlePath.lineTo(
                blockRect.left + smallPadding + contentWidth - imageMargin - rightInset,
                blockRect.top + titlePaint.getTextSize() + titleOffset + textBaseline
        );
        // The text runs along a horizontal path. It starts smallPadding in from the left and is
        // contentWidth - imageMargin - rightInset long. Its baseline is textSize + titleOffset +
        // textBaseline below the top.
        c.drawTextOnPath(displayName, titlePath, 0, 0, titlePaint);
    }

    /**
     * Отрисовывает номер канала
     *
     * @param c    канвас, на котором рисуем
     * @param cell ячейка с описанием передачи
     */
    public final void drawChannelNumber(Canvas c, Channel2 cell) {
        String channelNum = cell.channel.getChannelNum();
        if (TextUtils.isEmpty(channelNum)) return;
        // The number's baseline sits one channel text size plus channelOffset below the title
        // baseline.
        c.drawText(
                channelNum,
                blockRect.left + smallPadding,
                blockRect.top + titleOffset + titlePaint.getTextSize() + channelPaint.getTextSize() + channelOffset + textBaseline,
                channelPaint
        );
    }

    /**
     * Отрисовывает рамку вокруг ячейки и шапку
     *
     * @param c    канвас, на котором рисуем
     * @param cell ячейка для отрисовки
     */
    public final void drawFrame(Canvas c, Channel2 cell, float viewTop, float cellHigh) {
        // Задаем границы для бэкграунда
        backgroundDrawable2.setBounds(
                0,
                (int) blockRect.top,
                (int) blockRect.right,
                (int) blockRect.bottom
        );
        // Рисуем бэкграунд
        backgroundDrawable2.draw(c);

        // Если ячейка является выбранной,
        // рисуем рамку вокруг ячейки
        if (cell == selectedItem) {
            // The selection frame is inset by padding on the sides and by 1.5 × padding at the top
            // and bottom. For example, padding 4 gives 4 px and 6 px.
            selectedDrawable.setBounds(
                    (int) (blockRect.left + padding),
                    (int) (blockRect.top + (padding * 1.5)),
                    (int) (blockRect.right - padding),
                    (int) (blockRect.bottom - (padding * 1.5))
            );

            selectedDrawable.draw(c);
        }

        // Задаем границы шапки
        headerRect.top = (cell.y * cellHigh) + topOffset - viewTop;
        // The header top uses the same formula as blockRect.top. Its height is only a fraction of
        // textBaseline.
        headerRect.left = cell.x;
        if (phoneScreen) {
            // Phones take half of textBaseline and other screens a seventh. For example,
            // textBaseline 14 gives 7 px or 2 px.
            headerRect.bottom = blockRect.top + (textBaseline / 2f);
        } else {
            headerRect.bottom = blockRect.top + (textBaseline / 7f);
        }
        headerRect.right = blockRect.left + cell.width;

        // Рисуем хедер
        headerDrawable.setBounds((int) headerRect.left,
                (int) headerRect.top,
                (int) headerRect.right,
                (int) headerRect.bottom
        );
        // The header is drawn after the background and the selection, so it lies on top of them.
        headerDrawable.draw(c);
    }

    /**
     * Отрисовываем значок, если передача воспроизводима
     *
     * @param c    канва, на которой рисуем
     * @param cell ячейка, которую рисуем
     * @param viewTop верх видимой области
     * @param cellHigh высота ячейки
     */
    public final void drawPlayableIcon(Canvas c, Channel2 cell, float viewTop, float cellHigh) {
        // The icon is also skipped when its resource failed to decode, because iconSrcRect is only
        // filled when the decode succeeds.
        if (cell.channel.getPlayable() && (playableIcon != null)) {
            // Сначала рисуем фон, под него
            playableRect.bottom = ((cell.y + cell.height) * cellHigh) + topOffset - viewTop - innerMargin;
            // The icon shares its bottom edge with the thumbnail but sits at the left of the cell.
            playableRect.top    = playableRect.bottom  - playableIconHeight;
            playableRect.left   = cell.x + smallPadding;
            playableRect.right  = playableRect.left + playableIconWidth;

            // playablePaint is set to transparent in initPaints, so this fill shows only if that
            // colour changes.
            c.drawRect(playableRect, playablePaint);

            // Затем рисуем иконку
            c.drawBitmap(playableIcon, iconSrcRect, playableRect, null);
        }
    }

    /**
     * Загружает все размеры, которые нужны для логики отрисовки
     *
     * @param context контекст, в котором отрисовываем
     */
    public final void loadDimensions(Context context) {
        // Получаем паддинг
        padding = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen9);

        // Ширина блока, который рисуем
        contentWidth = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen8);
        // Dimensions come back from resources in pixels.
        labelInset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen2);
        rightInset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen6);
        imageMargin = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen7);

        // Вертикальные отступы зависят от типа экрана
        if (phoneScreen) {
            // On phones the baseline adds half of the padding dimension. Other screens use a
            // single dimension.
            textBaseline = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen1) +
                        context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen9)/2f;

            topOffset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen14);
        } else {
            textBaseline = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen12);
            // On non-phone screens topOffset adds a second dimension to the shared base.
            topOffset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen14) +
                    context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen13);
        }

        // offsetX bounds the thumbnail width for wide images, and offsetY bounds its height for
        // the rest.
        offsetX = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen5);
        offsetY = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen3);
        innerMargin = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen4);

        playableIconWidth = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen11);
        playableIconHeight = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen10);

        // The text sizes must be loaded before initPaints, which applies them.
        titleTextSize = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen15);
        channelTextSize = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen16);

        // Загружаем все Drawable's
        loadDrawables(context);

        // Загружаем все Paint's
        initPaints(context);

        // Загружаем иконку воспроизводимой передачи
        loadPlayableIcon(context);
    }

    /**
     * Загрузить дрэйблы
     */
    public final void loadDrawables(Context context) {
        // Загружаем собственные дрэйблы
        backgroundDrawable2 = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable2);
        // Each cast throws ClassCastException if the resource is not a nine-patch.
        selectedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable1);
        headerDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable6);

        // Загружаем родительские дрэйблы
        backgroundDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable4);
        frameDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable3);
    }

    /**
     * Проинициализировать все пэйнты
     *
     * @param context контекст, в котором рисуем всё
     */
    public final void initPaints(Context context) {
        // The paints are static, so every construction resets them for all instances of this
        // class. getColor with a theme argument needs API 23.
        backgroundPaint.setColor(context.getResources().getColor(R.color.timeline_block_renderer_color2, null));
        highlightPaint.setColor(context.getResources().getColor(R.color.timeline_block_renderer_color1, null));
        playablePaint.setColor(Color.TRANSPARENT);

        // Инициализируем краску заголовка
        titlePaint.setColor(titleColor);
        // The title and channel colours are fixed opaque greys. Only the size comes from
        // resources.
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setAntiAlias(true);

        // Инициализируем номер канала
        channelPaint.setColor(channelColor);
        channelPaint.setTextSize(channelTextSize);
        channelPaint.setAntiAlias(true);
    }

    /**
     * Загружает иконку воспроизводимой передачи и её исходную область
     *
     * @param context контекст, в котором рисуем всё
     */
    public final void loadPlayableIcon(Context context) {
        playableIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_block_renderer_drawable5);
        // When decoding fails, playableIcon stays null and iconSrcRect keeps its previous values.
        if (playableIcon != null) {
            iconSrcRect.top = 0;
            iconSrcRect.left = 0;
            iconSrcRect.right = playableIcon.getWidth();
            iconSrcRect.bottom = playableIcon.getHeight();
        }
    }

    /*
    *
    * Далее идут вложенные классы
    *
    * */

    /**
     * Получает основные цвета миниатюры
     */
    public static class ThumbnailCallback
            implements ImageColorAnalyzer.ColorCallback {
        /**
         * Weak, so a callback that outlives the renderer simply does nothing.
         */
        public WeakReference<TimelineBlockRenderer> blockRef;
        public String url;

        public ThumbnailCallback(TimelineBlockRenderer block, String url) {
            this.blockRef = new WeakReference<>(block);
            this.url = url;
        }

        /**
         * Коллбэк, который вызовется, когда основные цвета были получены
         *
         * @param colors массив из цветов
         */
        @Override
        public void onColorsExtracted(int[] colors) {
            // The renderer may already have been collected when the analysis finishes.
            TimelineBlockRenderer block = blockRef.get();
            if (block == null) return;

            // Palettes with more than two colours are neither marked nor redrawn. An empty array
            // marks nothing but still triggers a redraw.
            if (colors.length > 2) return;

            // Если один из цветов белый, запоминаем url
            for (int color : colors) {
                // Only an exact match with opaque white counts. Near-white colours do not mark the
                // URL.
                if (color == Color.WHITE) {
                    // The set ignores duplicates, so several white entries add the URL once.
                    block.loadedImageUrls.add(url);
                }
            }

            // Перерисовываем
            block.requestRedraw();
        }
    }

    /*
    *
    * Ниже лежат поля
    *
    * */

    public final float smallPadding = 3f;
    /**
     * These offsets are raw pixel values and are not scaled by density, unlike the loaded
     * dimensions.
     */
    public final float titleOffset = 9f; // Отступ заголовка от границы
    public final float channelOffset = 6f; // Отступ номера канала от заголовка
    /**
     * The static scratch objects are shared by every instance and overwritten on each draw. Their
     * values are only meaningful within one drawCell call.
     */
    public final static RectF blockRect = new RectF(); // Координаты и размер ячейки для отрисовки
    public final static RectF headerRect = new RectF(); // Координаты и размер ячейки хэдера
    public final static RectF imageRect = new RectF(); // Координаты и размер для картинки
    public final static RectF shadowRect = new RectF(); // Прямоугольник для боковой части
    public final static Rect imageSrcRect = new Rect(); // Исходная область картинки
    public final static Rect iconSrcRect = new Rect(); // Исходная область иконки
    public final static RectF playableRect = new RectF(); // Прямоугольник для иконки воспроизводимой передачи
    public final static Path titlePath = new Path(); // Путь для заголовка
    public final static Paint channelPaint = new Paint(); // Перо для номера канала
    public final static Paint titlePaint = new Paint(); // Перо для отрисовки заголовка передачи
    public final static Paint backgroundPaint = new Paint(); // Перо для бэкграунда
    public final static Paint highlightPaint = new Paint(); // Перо для бэкграунда выделения картинки
    public final static Paint playablePaint = new Paint(); // Задний фон иконки воспроизводимой передачи
    public final static int channelColor    = Color.argb(255, 128, 128, 128); // Цвет номера канала
    public final static int titleColor      = Color.argb(255, 64, 64, 64); // Цвет заголовка передачи
    /**
     * Per instance: holds URLs whose extracted colours included white.
     */
    public final HashSet<String> loadedImageUrls = new HashSet<>();

    /**
     * Отступ рамки выделения
     */
    public float padding;

    // Размеры
    public float contentWidth; // Ширина блока, который рисуем
    public float topOffset; // Сдвиг сверху, на который сдвигается все наше изображение
    public float imageMargin; // Отступ для изображения
    public float labelInset; // Отступ для верхней подписи
    public float rightInset; // Отступ контента от края
    public float textBaseline; // Вертикальный отступ текста
    public float innerMargin; // Внутренний отступ картинки от рамки
    public float playableIconWidth, playableIconHeight; // Ширина и высота иконки, которая говорит, что передача воспроизводится

    public float titleTextSize; // Размер текста заголовка
    public float channelTextSize; // Размер текста канала

    // Объекты фона
    public NinePatchDrawable backgroundDrawable2; // Дрэйбл для фона ячейки
    public NinePatchDrawable selectedDrawable; // Дрэйбл для выделенной ячейки
    public NinePatchDrawable headerDrawable; // Дрэйбл для шапки
    public Bitmap playableIcon; // Иконка, что передача воспроизводится

    /**
     * Fixed at construction. Used for the vertical offsets and the header height.
     */
    public final boolean phoneScreen; // Флаг, если экран телефонный
    public final Context context; // Контекст, в котором мы отрисовываем всё

    /*
    *
    * Данные для отрисовки
    *
    * */
    public Channel2 selectedItem; // Выбранный элемент
}
